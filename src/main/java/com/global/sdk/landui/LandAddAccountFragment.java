/*
 * Shows the login choices as a grid built from getLoginTypList(), leaving out the entry whose name
 * equals the gm_login_fast string, with a separate guest link below. A tapped tile is dispatched
 * on its login code. The codes "facebook", "google", "twitter" and "line" start the matching
 * inherited login method. Any other code clears fromPage in Config and opens
 * LandAccountLoginFragment, which then runs its "reg" flow. Each choice logs an event before it
 * acts. The inner adapter gives each tile its color, label and icon text, matched by the item's
 * display name.
 */
package com.global.sdk.landui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.model.LoginItemInfo;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.ui.FastLoginFragment;
import com.global.sdk.util.StringUtils;
import com.global.sdk.views.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

public class LandAddAccountFragment extends BaseFragment implements View.OnClickListener {

    private LayoutInflater mInflater;
    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private LinearLayout protocol_LL;
    private TextView guest_TV;
    private GridView gvLoginItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_login_view_choose_account, null, false);
        gvLoginItems = view.findViewById(R.id.gm_login_gv);
        return_RL = view.findViewById(R.id.rl_choose_account_return);
        customer_RL = view.findViewById(R.id.rl_choose_account_customer);
        protocol_LL = view.findViewById(R.id.gm_fragment_login_entrance_read_protocol);
        guest_TV = view.findViewById(R.id.tv_guest_login_gm);
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);
        guest_TV.setOnClickListener(this);
        protocol_LL.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This load event and the flag set below run every time the fragment's activity is
        // created, before the user picks anything.
        AfFbEvent.doEvent("fb_login_view_first_loaded", "af_login_view_loaded", "fire_login_view_first_loaded", null, null, null);
        Config.getInstance().setThirdNeedLogin(true);
        mInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter is attached while its list is still null, so the grid shows zero items until
        // setDataList fills it a few lines later.
        LoginItemAdapter adapter = new LoginItemAdapter(baseActivity);
        gvLoginItems.setAdapter(adapter);
        List<LoginItemInfo> loginItemInfoList = new ArrayList<>();
        // Items are matched against the localized gm_login_fast text by display name. For example,
        // a source list of Google, fast, Facebook becomes Google, Facebook.
        for (int i = 0; i < getLoginTypList().size(); i++) {
            if (!StringUtils.isEquals(getLoginTypList().get(i).getLoginName(), baseActivity.getString(R.string.gm_login_fast))) {
                loginItemInfoList.add(getLoginTypList().get(i));
            }
        }
        adapter.setDataList(loginItemInfoList);
        gvLoginItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the filtered list given to the adapter, not the full list
                // from getLoginTypList().
                LoginItemInfo data = (LoginItemInfo) adapterView.getAdapter().getItem(position);
                if (data != null) {
                    // Dispatch uses getLoginCode(), while the adapter's styling uses
                    // getLoginName(), so a tile's look and its action come from different fields.
                    if (StringUtils.isEquals(data.getLoginCode(), "facebook")) {
                        AfFbEvent.doEvent("fb_selectLogin_facebook", "af_selectLogin_facebook", "fire_selectLogin_facebook", null, null, null);
                        facebookLogin();
                    } else if (StringUtils.isEquals(data.getLoginCode(), "google")) {
                        AfFbEvent.doEvent("fb_selectLogin_google", "af_selectLogin_google", "fire_selectLogin_google", null, null, null);
                        googleLogin();
                    } else if (StringUtils.isEquals(data.getLoginCode(), "twitter")) {
                        AfFbEvent.doEvent("fb_selectLogin_twitter", "af_selectLogin_twitter", "fire_selectLogin_twitter", null, null, null);
                        twitterLogin();
                    } else if (StringUtils.isEquals(data.getLoginCode(), "line")) {
                        AfFbEvent.doEvent("fb_selectLogin_line", "af_selectLogin_line", "fire_selectLogin_line", null, null, null);
                        lineLogin();
                    } else {
                        // Clearing fromPage makes LandAccountLoginFragment read an empty value, so
                        // it shows the protocol link and sends codes with purpose "reg".
                        Config.getInstance().setFromPage("");
                        LandAccountLoginFragment loginFragment = getFragmentByName(baseActivity, LandAccountLoginFragment.class);
                        AfFbEvent.doEvent("fb_lastlogin_account", "af_lastlogin_account", "fire_lastlogin_account", null, null, null);
                        LandAddAccountFragment.this.redirectFragment(loginFragment);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click is matched by view id against the four listeners set in onCreateView.
        if (v.getId() == customer_RL.getId()) {
            goKefu();
            AfFbEvent.doEvent("CS_viewAccount_open", null, null,null);
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        } else if (v.getId() == protocol_LL.getId()) {
            //跳转隐私政策
            gotoYinsi(1);
        } else if (v.getId() == guest_TV.getId()) {
            // Guest login bypasses the grid and goes straight to FastLoginFragment, logging its
            // own selection event first.
            AfFbEvent.doEvent("fb_selectLogin_guest", "af_selectLogin_guest", "fire_selectLogin_guest", null, null, null);
            FastLoginFragment fastLoginFragment = getFragmentByName(baseActivity, FastLoginFragment.class);
            redirectFragment(fastLoginFragment);
        }
    }

    /**
     * A non-static inner class, so getView can call the outer fragment's baseActivity to read the
     * localized email label.
     */
    class LoginItemAdapter extends BaseAdapter {

        private Context context;
        private List<LoginItemInfo> dataList;
        LayoutInflater inflater;

        public LoginItemAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the shown list and calls notifyDataSetChanged so the GridView asks for its
         * count and views again.
         */
        public void setDataList(List<LoginItemInfo> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView tvLoginName;
            IconFontTextView ivLoginIcon;
            LinearLayout rlLoginContainer;
        }

        @Override
                /* number of elements in the list */
        public int getCount() {
            // dataList stays null until setDataList is called, and a zero count keeps getView from
            // being called before then.
            if (dataList == null) {
                return 0;
            }
            return dataList.size();
        }

        @Override
                /* return the element identified by the specified position */
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
    /* return the view will appear at the specified position on the screen */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder is created once per newly inflated tile and kept in its tag; recycled tiles
            // reuse it and skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_login_view_gv_land, null);
                holder.tvLoginName = convertView.findViewById(R.id.gm_login_item_name_land);
                holder.ivLoginIcon = convertView.findViewById(R.id.gm_login_item_icon_land);
                holder.rlLoginContainer = convertView.findViewById(R.id.gm_login_item_icon_rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LoginItemInfo loginItem = dataList.get(position);
            if (loginItem != null) {
                // mutate() gives this tile its own drawable state, so setting its color does not
                // recolor other tiles that share the background. The cast requires the container's
                // background to be a GradientDrawable.
                GradientDrawable gd = (GradientDrawable) holder.rlLoginContainer.getBackground().mutate();
                // Names "Google", "Twitter", "Line" and "Facebook" are matched as fixed text. A
                // name matching none of the branches leaves the tile's color and text as they
                // were, either from the layout or from the item the recycled view last showed.
                if (StringUtils.isEquals(loginItem.getLoginName(), "Google")) {
                    gd.setColor(Color.parseColor("#4285F4"));
                    holder.tvLoginName.setText(R.string.gm_google_login);
                    holder.ivLoginIcon.setText(R.string.gm_google_icon);
                } else if (StringUtils.isEquals(loginItem.getLoginName(), "Twitter")) {
                    gd.setColor(Color.parseColor("#2FB0EC"));
                    holder.tvLoginName.setText(R.string.gm_twitter_login);
                    holder.ivLoginIcon.setText(R.string.gm_twitter_icon2);

                } else if (StringUtils.isEquals(loginItem.getLoginName(), baseActivity.getString(R.string.gm_login_find_account_account))) {
                    gd.setColor(Color.parseColor("#FF6A00"));
                    holder.tvLoginName.setText(R.string.gm_email_login);
                    holder.ivLoginIcon.setText(R.string.gm_email_icon);
                } else if (StringUtils.isEquals(loginItem.getLoginName(), "Line")) {
                    gd.setColor(Color.parseColor("#54B332"));
                    holder.tvLoginName.setText(R.string.gm_line_login);
                    holder.ivLoginIcon.setText(R.string.gm_line_icon);
                } else if (StringUtils.isEquals(loginItem.getLoginName(), "Facebook")) {
                    gd.setColor(Color.parseColor("#3B5998"));
                    holder.tvLoginName.setText(R.string.gm_facebook_login);
                    holder.ivLoginIcon.setText(R.string.gm_facebook_icon2);
                }
            }
            return convertView;
        }
    }
}
