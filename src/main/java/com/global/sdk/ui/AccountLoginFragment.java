/*
 * Checks the e-mail and password on the device, then logs in through GmHttpManager and, after that
 * succeeds, fetches the game URL before reporting code 113 with it and closing. The loading
 * indicator of baseActivity is shown before the login request and dismissed in the success and
 * failure handlers below. The other buttons move to customer service, password recovery or
 * registration through BaseFragment helpers.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.GlobalUtil;
import com.global.sdk.util.LoginInfoUtil;
import com.gm88.gmutils.ToastHelper;

/**
 * Portrait e-mail and password login.
 */
public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {

    private View mBack;
    private TextView mKefu;
    private EditText mEtEmail, mEtPwd;
    private TextView mLogin, mForget, mRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent; the fragment machinery attaches it to the
        // container.
        View view = inflater.inflate(R.layout.gm_account_login, null, false);
        mBack = view.findViewById(R.id.gm_account_login_back);
        mKefu = view.findViewById(R.id.gm_account_login_kefu);
        mEtEmail = view.findViewById(R.id.gm_account_login_email_et);
        mEtPwd = view.findViewById(R.id.gm_account_login_pwd_et);
        mLogin = view.findViewById(R.id.gm_account_login_submit);
        mForget = view.findViewById(R.id.gm_account_login_forget);
        mRegister = view.findViewById(R.id.gm_account_login_reg);
        mBack.setOnClickListener(this);
        mKefu.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mForget.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id, so the five views need distinct ids in the layout.
        if (v.getId() == mBack.getId()) {
            onBackPressed();
        } else if (v.getId() == mKefu.getId()) {
            goKefuNew("FromLogin");
            // The analytics event is sent after the customer-service screen is opened.
            AfFbEvent.doEvent("CS_viewAccount_open", null, null, null);
        } else if (v.getId() == mForget.getId()) {
            redirectFragment(getFragmentByName(baseActivity, GetPwdFragment.class));
        } else if (v.getId() == mRegister.getId()) {
            redirectFragment(getFragmentByName(baseActivity, GMRegFragment.class));
        } else if (v.getId() == mLogin.getId()) {
            doLogin();
        }
    }

    private void doLogin() {
        // Spaces are removed as in the other e-mail screens.
        String email = mEtEmail.getText().toString().trim().replace(" ", "");
        // The password is cleaned the same way, so "ab c " is sent as "abc".
        String pwd = mEtPwd.getText().toString().trim().replace(" ", "");
        // Checks run in order (empty e-mail, e-mail format, empty password); the first failure
        // shows its toast and nothing is sent.
        if (TextUtils.isEmpty(email)) {
            ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_email_must_not_be_empty));
            return;
        }
        if (!GlobalUtil.isEmail(email)) {
            ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_email_must_currect));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_pwd_not_empty));
            return;
        }
        // The submit event is logged only once all three checks have passed.
        AfFbEvent.doEvent("fb_submitLogin_account", "af_submitLogin_account", "fire_submitLogin_account", null, null, null);
        baseActivity.showLoading();
        GmHttpManager.doAccoutLogin(email, pwd, "", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Login type 4 is stored before the game URL request, so it stays stored even if
                // that request fails.
                LoginInfoUtil.setLastLoginType(4);
                // The game receives 113 only after the game URL has also been fetched.
                GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String url) {
                        baseActivity.dismissLoading();
                        // The game URL is passed as the message of code 113.
                        CallBackManager.makeCallBack(113, url);
                        // The screen closes only on this path; after either failure it stays open
                        // and a retry sends the login again.
                        dofinish();
                    }

                    @Override
                    public void onFail(String message) {
                        baseActivity.dismissLoading();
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
