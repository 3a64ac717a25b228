/*
 * Fragment for the bound-account screen. It logs an open event when its view is built and a close
 * event when the view is destroyed. It asks GmHttpManager for the login types and, on the UI
 * thread, shows the account list or the error panel. It fills in the last user's nickname and id
 * when a last user exists. The retry text sends the request again, and the support icon opens a
 * web page in a browser.
 */
package com.global.sdk.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.util.CheckApkExist;

public class BindThirdFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = BindThirdFragment.class.getSimpleName();
    private LinearLayout mBg;
    private ImageView mIvKefu;
    private TextView mTvClose,mTvBindAccount,mTvGmId;
    private LinearLayout mBindList;
    private LinearLayout mBindError;
    private TextView mTvLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and attachToRoot false, so the view is returned for the
        // fragment to attach.
        View root = inflater.inflate(R.layout.gm_bind_third_dialog,
                                      null,
                                      false);
        mTvGmId=root.findViewById(R.id.gm_id);
        mIvKefu = root.findViewById(R.id.bind_kefu);
        mBg = root.findViewById(R.id.base_close);
        mTvBindAccount = root.findViewById(R.id.gm_bind_account);
        mTvClose = root.findViewById(R.id.gm_bind_close);
        mBindList = root.findViewById(R.id.gm_bind_account_list);
        mBindError = root.findViewById(R.id.gm_bind_account_error);
        mTvLoad = root.findViewById(R.id.tv_get_bindlist);
        mTvLoad.setOnClickListener(this);
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dofinish();
            }
        });
        AfFbEvent.doEvent("fb_viewBind_open",
                          "af_viewBind_open",
                          "fire_viewBind_open",
                          null,
                          null,
                          null);
        mBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.finish();
            }
        });
        // initView requests the bind data here, and onResume requests it again, so the first
        // display sends two requests.
        initView();
        return root;
    }

    private void initView() {
        setBindData();
        // Like initData, the id is shown only when a last user exists.
        if (FileUserInfoManager.getInstance().getLastUser() != null) {
            mTvGmId.setText("GMID: "+FileUserInfoManager.getInstance().getLastUser().getUid());
        }
        mIvKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fb parameter is "1" when CheckApkExist finds the Facebook app installed and
                // "0" otherwise.
                final String url = "https://support.example/kefu/?pageid=PAGE_ID&appid=APP_ID&game_id=1690&os=android&promote=17&fb=" 
                        + (CheckApkExist.checkFacebookExist(baseActivity) ? "1" : "0") + "&url=https://www.facebook.com/example.page/";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The third-party-login-needed flag in Config is cleared on every resume, before the data
        // is refreshed.
        Config.getInstance().setThirdNeedLogin(false);
        setBindData();
    }


    private void setBindData() {
        GmHttpManager.doGetLoginType(new HttpRequestCallback() {
            @Override
            public void onSuccess(String str) {
                // Both callbacks post to the UI thread because they change view visibility.
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindList.setVisibility(View.VISIBLE);
                        mBindError.setVisibility(View.GONE);
                        // The response string is not read; initData fills the label from the last
                        // stored user.
                        initData();
                    }
                });
            }

            @Override
            public void onFail(String str) {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBindList.setVisibility(View.GONE);
                        mBindError.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


    private void initData() {
        if (FileUserInfoManager.getInstance().getLastUser() != null) {
            // The label is the localized bind-account text, a colon and the nickname, for example
            // "<text>:Alice". Without a last user, the label keeps its layout text.
            mTvBindAccount.setText(GMSDK.getActivity().getResources().getString(R.string.gm_bind_acount) + ":" + FileUserInfoManager.getInstance().getLastUser().getNickname());
        }
    }


    /**
     * Searches account_list in order and returns the info of the first entry whose type equals the
     * given type, or "" when none matches. For example, with entries of type "fb" and "google",
     * passing "google" returns the second entry's info.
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
    public void onClick(View view) {
        int id = view.getId();
        // Only the retry text is registered with this listener, so this check routes its clicks to
        // a new request.
        if (id == mTvLoad.getId()) {
            setBindData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AfFbEvent.doEvent("fb_viewBind_close",
                          "af_viewBind_close",
                          "fire_viewBind_close",
                          null,
                          null,
                          null);
    }
}
