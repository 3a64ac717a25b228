/*
 * Shows the landscape account-binding screen: a grid of sign-in types marked bound or unbound, the
 * user's id, the SDK and release version labels, and buttons to go back or open the support page.
 * setBindData requests the last login types from GmHttpManager. On success, initData runs on the
 * UI thread, builds the type list from Config and hands it to BindItemAdapter. getView styles each
 * cell from getBindAccount and writes the isBind flags, which the cell's click listener reads to
 * decide whether to start a bind flow. A broadcast with action "com.bind.refresh" and a
 * "bind_refresh" extra reruns setBindData; the receiver is registered in onActivityCreated and
 * unregistered in onDestroyView.
 */
package com.global.sdk.landui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.ui.BindAndKefuFragment;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.StringUtils;
import com.global.sdk.util.ToastUtil;
import com.global.sdk.views.IconFontTextView;
import com.gm88.gmutils.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class LandBindAndKefuFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvGmId;//用户id
    private GridView gvBindItems;
    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private TextView sdkVersion;
    private TextView releaseVersion;
    /**
     * These isBind flags are shared by the whole fragment, not kept per cell. getView writes each
     * one when it draws a cell of that type, and the click listener reads it when the cell is
     * tapped, so a flag holds the state computed at the last draw of its type.
     */
    private boolean isBindFacebook;
    private boolean isBindEmail;
    private boolean isBindGoogle;
    private boolean isBindLine;
    private boolean isBindTwitter;
    /**
     * The tag is taken from BindAndKefuFragment, not from this class, so log lines from this
     * landscape screen appear under that class's name.
     */
    private static final String TAG = BindAndKefuFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view is inflated. initData, reached only through the
        // success callback, uses gvBindItems, which is assigned in onCreateView.
        setBindData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the layout's root parameters are
        // not resolved against container; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.gm_bindandkefu_dialog, null, false);


        mTvGmId = (TextView) rootView.findViewById(R.id.gm_id);
        gvBindItems = (GridView) rootView.findViewById(R.id.gm_bind_gv);
        return_RL = (RelativeLayout) rootView.findViewById(R.id.rl_choose_account_return);
        customer_RL = (RelativeLayout) rootView.findViewById(R.id.rl_choose_account_customer);
        sdkVersion = (TextView) rootView.findViewById(R.id.tv_gm_versioncode);
        releaseVersion = (TextView) rootView.findViewById(R.id.tv_gm_releasecode);
        // The version gets a "V" prefix, so an SDK version of 3.2.1 is shown as "V3.2.1".
        sdkVersion.setText("V" + ConfigManager.getInstance().getSDKVersion());
        releaseVersion.setText(ConfigManager.getInstance().getReleaseId());
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);

        // Sends the open event under three names (fb_, af_ and fire_ prefixes). The matching close
        // event is sent in onDestroyView, so each view lifetime reports one open and one close.
        AfFbEvent.doEvent("fb_viewBind_open", "af_viewBind_open", "fire_viewBind_open", null, null, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects Config to hold a current user by this point, since getUid is called on
        // getmUser() without a check.
        mTvGmId.setText("GMID: " + Config.getInstance().getmUser().getUid());//初始化ID
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bind.refresh");
        // The receiver is registered only when baseActivity exists. onDestroyView uses the same
        // guard, so registration and unregistration stay paired for each view lifetime.
        if (baseActivity != null && receiveBroadCast != null) {
            baseActivity.registerReceiver(receiveBroadCast, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKLog.e(TAG, "BindAndKefuFragment.onResume");
        // Resets the third-party need-login flag to false on every resume, including when the
        // screen returns after a bind flow.
        Config.getInstance().setThirdNeedLogin(false);
    }

    /**
     * The argument is stored under "param".
     */
    public static LandBindAndKefuFragment newInstance(String param1) {
        LandBindAndKefuFragment fragment = new LandBindAndKefuFragment();
        Bundle args = new Bundle();
        args.putString("param", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans the account list in Config's login-type bean and returns the info of the first entry
     * whose type equals the argument, or "" when none match. For example, with [{type:"google",
     * info:"x"}], "google" gives "x" and "line" gives "". Callers treat a non-empty result as
     * bound. type must not be null, because equals is called on it; every caller passes a literal.
     */
    private String getBindAccount(String type) {
        for (int i = 0; i < Config.getInstance().getmLoginTypeBean().getAccount_list().size(); i++) {
            if (type.equals(Config.getInstance().getmLoginTypeBean().getAccount_list().get(i).getType())) {
                return Config.getInstance().getmLoginTypeBean().getAccount_list().get(i).getInfo();
            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with the ids of the two layouts this fragment registered
        // as listeners.
        if (v.getId() == customer_RL.getId()) {//客服中心
            goKefuNew("FromBind");
            AfFbEvent.doEvent("fb_CS_viewBind_open", "af_CS_viewBind_open", "fire_CS_viewBind_open", null, null, null);
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        }
    }

    /**
     * Stays null until onActivityCreated creates it, which is why both registration and
     * unregistration check it.
     */
    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (baseActivity != null && receiveBroadCast != null) {
            baseActivity.unregisterReceiver(receiveBroadCast);
        }
        AfFbEvent.doEvent("fb_viewBind_close", "af_viewBind_close", "fire_viewBind_close", null, null, null);
    }

    /**
     * An inner class, so it can call the fragment's setBindData. The intent filter already limits
     * the action; this adds the requirement that a "bind_refresh" extra is present, whatever its
     * value.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("bind_refresh")) {
                setBindData();
            }
        }
    }

    /**
     * Each call sends a fresh request. onFail does nothing, so on failure the grid keeps its
     * previous contents, or stays empty on the first load. onSuccess ignores the data string, and
     * initData reads the account lists from Config.
     */
    private void setBindData() {
        SDKLog.e(TAG, "BindAndKefuFragment.setBindData");
        // 获取上次登录列表
        GmHttpManager.doGetLastLoginType(new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                // Moves to the UI thread because the adapter and GridView must be changed on the
                // main thread.
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Each call builds a new adapter and replaces the previous one on the grid. Types are added in
     * the fixed order google, facebook, line, twitter, with email always last. A type is included
     * when the setting string contains its name, which is a substring match, or when an account of
     * that type is already bound. Example: setting "google,line" with facebook bound gives
     * [google, facebook, line, email]. When the setting is empty, only email is listed, even if
     * other accounts are bound.
     */
    private void initData() {
        final BindItemAdapter bindItemAdapter = new BindItemAdapter(baseActivity);
        gvBindItems.setAdapter(bindItemAdapter);
        List<String> dataList = new ArrayList<>();
        String strFacebookAccount = getBindAccount("facebook");
        String strGoogleAccount = getBindAccount("google");
        String strTwitterAccount = getBindAccount("twitter");
        String strLineAccount = getBindAccount("line");
        String loginType = Config.getInstance().getSettingLoginType();
        if (StringUtils.isNoEmpty(loginType)) {
            if (loginType.contains("google") || !strGoogleAccount.equals(""))//google
            {
                dataList.add("google");
            }
            if (loginType.contains("facebook") || !strFacebookAccount.equals(""))//facebook
            {
                dataList.add("facebook");
            }
            if (loginType.contains("line") || !strLineAccount.equals(""))//line
            {
                dataList.add("line");
            }
            if (loginType.contains("twitter") || !strTwitterAccount.equals(""))//twitter
            {
                dataList.add("twitter");
            }
        }
        // Email is appended whatever the login setting, so the grid always has at least one cell.
        dataList.add("email");
        bindItemAdapter.setDataList(dataList);
    }

    /**
     * Until setDataList is called, getCount returns 0, so the grid draws nothing before the first
     * successful response.
     */
    class BindItemAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater;
        private List<String> dataList;

        public BindItemAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list reference, not a copy, and asks the grid to redraw.
         */
        public void setDataList(List<String> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0, so the adapter provides no usable item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // View-holder pattern: a new cell is inflated and its child views are looked up once,
            // then stored in the tag; a recycled cell reuses the holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_bind_view_gv, null);

                holder.tvBindName = (TextView) convertView.findViewById(R.id.gm_bind_item_name);
                holder.ivBindIcon = (IconFontTextView) convertView.findViewById(R.id.gm_bind_item_icon);
                holder.llBindContainer = (LinearLayout) convertView.findViewById(R.id.gm_bind_item_icon_rl);
                holder.llRightBindContainer = (LinearLayout) convertView.findViewById(R.id.gm_bind_item_hint_ll);
                holder.llBindWhole = (LinearLayout) convertView.findViewById(R.id.gm_bind_item_icon_whole_rl);//添加监听
                holder.tvBindHint = (TextView) convertView.findViewById(R.id.gm_bind_item_hint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // mutate() gives this cell its own drawable state. Without it, setColor and setStroke
            // would also change other views that share the same background drawable.
            GradientDrawable iconBackground = (GradientDrawable) holder.llBindContainer.getBackground().mutate();
            GradientDrawable hintBackground = (GradientDrawable) holder.llRightBindContainer.getBackground().mutate();
            // The state is always rewritten for the type at this position, because recycled cells
            // keep colours from an earlier type. The hint starts as the layout's unbound hint and
            // the bound branch replaces it.
            holder.tvBindHint.setText(R.string.gm_bind_type_bind);
            holder.tvBindHint.setTextColor(Color.parseColor("#FF6A00"));
            // Each known type sets its own name and icon. An unbound cell fills the icon and
            // strokes the hint with that type's colour. A bound cell uses #BEBEBE for both, plus
            // the bound hint text in #BEBEBE.
            final String type = dataList.get(position);
            if (StringUtils.isEquals(type, "email")) {
                holder.tvBindName.setText("Email");
                holder.ivBindIcon.setText(R.string.gm_email_icon);
                if (getBindAccount("email").isEmpty()) {
                    isBindEmail = false;
                    hintBackground.setStroke(1, Color.parseColor("#FF6A00"));
                    iconBackground.setColor(Color.parseColor("#FF6A00"));
                } else {
                    iconBackground.setColor(Color.parseColor("#BEBEBE"));
                    hintBackground.setStroke(1, Color.parseColor("#BEBEBE"));
                    holder.tvBindHint.setText(R.string.gm_bind_type_bound);
                    holder.tvBindHint.setTextColor(Color.parseColor("#BEBEBE"));
                    isBindEmail = true;
                }
            } else if (StringUtils.isEquals(type, "google")) {
                holder.tvBindName.setText("Google");
                holder.ivBindIcon.setText(R.string.gm_google_icon);
                if (getBindAccount("google").isEmpty()) {
                    isBindGoogle = false;
                    iconBackground.setColor(Color.parseColor("#4285F4"));
                    hintBackground.setStroke(1, Color.parseColor("#4285F4"));
                } else {
                    iconBackground.setColor(Color.parseColor("#BEBEBE"));
                    hintBackground.setStroke(1, Color.parseColor("#BEBEBE"));
                    holder.tvBindHint.setText(R.string.gm_bind_type_bound);
                    holder.tvBindHint.setTextColor(Color.parseColor("#BEBEBE"));
                    isBindGoogle = true;
                }
            } else if (StringUtils.isEquals(type, "facebook")) {
                holder.tvBindName.setText("Facebook");
                holder.ivBindIcon.setText(R.string.gm_facebook_icon2);
                if (getBindAccount("facebook").isEmpty()) {
                    isBindFacebook = false;
                    iconBackground.setColor(Color.parseColor("#3B5998"));
                    hintBackground.setStroke(1, Color.parseColor("#3B5998"));
                } else {
                    iconBackground.setColor(Color.parseColor("#BEBEBE"));
                    holder.tvBindHint.setText(R.string.gm_bind_type_bound);
                    holder.tvBindHint.setTextColor(Color.parseColor("#BEBEBE"));
                    hintBackground.setStroke(1, Color.parseColor("#BEBEBE"));
                    isBindFacebook = true;
                }
            } else if (StringUtils.isEquals(type, "twitter")) {
                holder.tvBindName.setText("Twitter");
                holder.ivBindIcon.setText(R.string.gm_twitter_icon2);
                if (getBindAccount("twitter").isEmpty()) {
                    isBindTwitter = false;
                    iconBackground.setColor(Color.parseColor("#2FB0EC"));
                    hintBackground.setStroke(1, Color.parseColor("#2FB0EC"));
                } else {
                    iconBackground.setColor(Color.parseColor("#BEBEBE"));
                    holder.tvBindHint.setText(R.string.gm_bind_type_bound);
                    holder.tvBindHint.setTextColor(Color.parseColor("#BEBEBE"));
                    hintBackground.setStroke(1, Color.parseColor("#BEBEBE"));
                    isBindTwitter = true;
                }
            } else if (StringUtils.isEquals(type, "line")) {
                holder.tvBindName.setText("Line");
                holder.ivBindIcon.setText(R.string.gm_line_icon);
                if (getBindAccount("line").isEmpty()) {
                    isBindLine = false;
                    iconBackground.setColor(Color.parseColor("#54B332"));
                    hintBackground.setStroke(1, Color.parseColor("#54B332"));
                } else {
                    iconBackground.setColor(Color.parseColor("#BEBEBE"));
                    holder.tvBindHint.setText(R.string.gm_bind_type_bound);
                    holder.tvBindHint.setTextColor(Color.parseColor("#BEBEBE"));
                    hintBackground.setStroke(1, Color.parseColor("#BEBEBE"));
                    isBindLine = true;
                }
            }
            //添加监听
            holder.llBindWhole.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isEquals(type, "facebook")) {
                        if (!isBindFacebook) {
                            // Sets EventUtils' bind flag and sends the bind event before the login
                            // call for that type. A tap on a bound cell does nothing.
                            EventUtils.getIntance().setBind(true);
                            AfFbEvent.doEvent("fb_bind_facebook", "af_bind_facebook", "fire_bind_facebook", null, null, null);
                            // The toast appears only when auto-test status is on and GMSDK has an
                            // activity. Google shows its toast after starting login, facebook and
                            // line show it before, and twitter shows none.
                            if (GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(),"选择Facebook绑定");
                            }
                            facebookLogin();
                        }
                    } else if (StringUtils.isEquals(type, "google")) {
                        if (!isBindGoogle) {
                            EventUtils.getIntance().setBind(true);
                            AfFbEvent.doEvent("fb_bind_google", "af_bind_google", "fire_bind_google", null, null, null);
                            googleLogin();
                            if (GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(), "选择Google绑定");
                            }
                        }
                    } else if (StringUtils.isEquals(type, "twitter")) {
                        if (!isBindTwitter) {
                            EventUtils.getIntance().setBind(true);
                            AfFbEvent.doEvent("fb_bind_twitter", "af_bind_twitter", "fire_bind_twitter", null, null, null);
                            twitterLogin();
                        }
                    } else if (StringUtils.isEquals(type, "line")) {
                        if (!isBindLine) {
                            EventUtils.getIntance().setBind(true);
                            AfFbEvent.doEvent("fb_bind_line", "af_bind_line", "fire_bind_line", null, null, null);
                            if (GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(), "选择Line绑定");
                            }
                            lineLogin();
                        }
                    } else if (StringUtils.isEquals(type, "email")) {
                        // An unbound email cell opens LandAccountLoginFragment, found or created
                        // by getFragmentByName, and records "bind" as the source page in Config.
                        if (!isBindEmail) {//邮箱未绑定
                            LandAccountLoginFragment accountLoginFragment = getFragmentByName(baseActivity, LandAccountLoginFragment.class);
                            redirectFragment(accountLoginFragment);

                            Config.getInstance().setFromPage("bind");
                            if (GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()) {
                                ToastUtil.toast(GMSDK.getActivity(), "选择账号绑定");
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds a cell's child views so a recycled cell is not searched again with findViewById.
         */
        private class ViewHolder {
            TextView tvBindName;
            IconFontTextView ivBindIcon;
            LinearLayout llBindContainer;
            LinearLayout llRightBindContainer;
            LinearLayout llBindWhole;//最外面的可以点击的区域
            TextView tvBindHint;
        }
    }
}
