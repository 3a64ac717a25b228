/*
 * Landscape start page for a device with a saved account. It shows the newest saved account and
 * either logs it in again or hands off to LandAddAccountFragment for another account. The saved
 * account is read from FileUserInfoManager when the view is built and read again when login is
 * tapped. A repeat login runs as a chain: token login, then the game URL request, then callback
 * 113 with that URL, after which the page finishes. A loading indicator covers the whole chain.
 */
package com.global.sdk.landui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.LoginInfoUtil;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.ToastHelper;

/**
 * Landscape hub for the saved account: log in with it again, or pick another account.
 */
public class LandLoginMainFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private LinearLayout account_LL;
    private TextView account_TV;
    private TextView login_TV;
    private TextView other_TV;
    private TextView protocol_TV;

    public static LandLoginMainFragment newInstance(String param) {
        LandLoginMainFragment fragment = new LandLoginMainFragment();
        Bundle args = new Bundle();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_land_login_main, null, false);
        return_RL = (RelativeLayout) view.findViewById(R.id.rl_choose_account_return);
        customer_RL = (RelativeLayout) view.findViewById(R.id.rl_choose_account_customer);
        account_LL = (LinearLayout) view.findViewById(R.id.gm_land_login_main_account_ll);
        account_TV = (TextView) view.findViewById(R.id.gm_land_login_main_account);
        login_TV = (TextView) view.findViewById(R.id.gm_land_login_main_login);
        other_TV = (TextView) view.findViewById(R.id.gm_land_login_main_other);
        protocol_TV = (TextView) view.findViewById(R.id.gm_land_login_main_protocol);
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);
        login_TV.setOnClickListener(this);
        other_TV.setOnClickListener(this);
        protocol_TV.setOnClickListener(this);

        // With no saved account, the account row and login button are hidden, leaving only the
        // other-account, support and protocol entries.
        User user = FileUserInfoManager.getInstance().getLastUser();
        if (user != null) {
            // The account name is shown when it is set, otherwise the uid, e.g. an empty name with
            // uid "10086" shows "10086".
            account_TV.setText(TextUtils.isEmpty(user.getAccountName()) ? user.getUid() : user.getAccountName());
        } else {
            account_LL.setVisibility(View.GONE);
            login_TV.setVisibility(View.GONE);
        }
        // The bind flag is cleared each time this view is built.
        EventUtils.getIntance().setBind(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so returning from another page sets the flag again.
        Config.getInstance().setThirdNeedLogin(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == customer_RL.getId()) {
            // Support is opened with "FromLogin", matching the "viewAccount" event names used on
            // the support page.
            goKefuNew("FromLogin");
            AfFbEvent.doEvent("CS_viewAccount_open", null, null, null);
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        } else if (v.getId() == protocol_TV.getId()) {
            gotoYinsi(1);
        } else if (v.getId() == other_TV.getId()) {
            AfFbEvent.doEvent("fb_ownLogin_auto_switchAccount", "af_ownLogin_auto_switchAccount",
                    "fire_ownLogin_auto_switchAccount", null, null, null);
            // The other-account path goes on to the add-account page.
            redirectFragment(new LandAddAccountFragment());
        } else if (v.getId() == login_TV.getId()) {
            loginWithLastUser();
        }
    }

    /**
     * Token login with the saved account, then the game URL, then 113 (as SpecialLoginFragment).
     */
    private void loginWithLastUser() {
        // Read again rather than taken from onCreateView, so a user saved meanwhile is the one
        // logged in. Null returns without showing loading.
        User user = FileUserInfoManager.getInstance().getLastUser();
        if (user == null) {
            return;
        }
        // The event names carry the last login type as a suffix: type T gives fb_lastlogin_T,
        // af_lastlogin_T and fire_lastlogin_T.
        String lastLoginType = LoginInfoUtil.getLastLoginServerType();
        AfFbEvent.doEvent("fb_lastlogin_" + lastLoginType,
                "af_lastlogin_" + lastLoginType,
                "fire_lastlogin_" + lastLoginType,
                null, null, null);
        // Loading stays up across both requests; each success or failure end dismisses it exactly
        // once.
        baseActivity.showLoading();
        GmHttpManager.doTokenLogin(user.getLoginType(), user.getToken(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The token-login body is not read; success only moves on to fetching the game
                // URL.
                GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String url) {
                        baseActivity.dismissLoading();
                        // The game URL is delivered with code 113 through the main-thread
                        // callback, then the page closes.
                        CallBackManager.makeCallBack(113, url);
                        dofinish();
                    }

                    @Override
                    public void onFail(String message) {
                        baseActivity.dismissLoading();
                        // A failed URL request keeps the page open with a toast, so the user can
                        // tap login again.
                        ToastHelper.toast(GMSDK.getActivity(), message);
                    }
                });
            }

            @Override
            public void onFail(String message) {
                baseActivity.dismissLoading();
                ToastHelper.toast(GMSDK.getActivity(), message);
            }
        });
    }
}
