/*
 * Success screen of a password reset. Its confirm button logs in with the "account" and "password"
 * strings from the fragment arguments, records login type 4, requests the game URL, and passes
 * that result to CallBackManager with code 113 before closing. The support row calls goKefuNew
 * with "FromPassword" and logs an event; the return row goes back.
 */
package com.global.sdk.landui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.util.LoginInfoUtil;
import com.gm88.gmutils.ToastHelper;

public class LandResetPasswordFinal extends BaseFragment implements
        View.OnClickListener {

    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private Button confirm_BT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_reset_password_succeed, null,
                false);
        return_RL = (RelativeLayout) view
                .findViewById(R.id.rl_choose_account_return);
        customer_RL = (RelativeLayout) view
                .findViewById(R.id.rl_choose_account_customer);
        confirm_BT = (Button) view.findViewById(R.id.gm_back_to_game_bt);
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);
        confirm_BT.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == customer_RL.getId()) {
            goKefuNew("FromPassword");
            AfFbEvent.doEvent("CS_viewPassword_open", null, null, null);
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        } else if (v.getId() == confirm_BT.getId()) {
            // getArguments is used without a null check, so this screen must be created with
            // arguments holding "account" and "password". Each tap starts a new login request.
            GmHttpManager.doAccoutLogin(getArguments().getString("account"),
                    getArguments().getString("password"), "",
                    new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The login type is recorded before the game URL request, so it stays
                            // set even when that request fails.
                            LoginInfoUtil.setLastLoginType(4);
                            GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    // Only a successful game URL request closes the screen. A
                                    // failed login or URL request shows its message as a toast and
                                    // keeps the screen open, so the user can tap again.
                                    CallBackManager.makeCallBack(113, result);
                                    dofinish();
                                }

                                @Override
                                public void onFail(String message) {
                                    ToastHelper.toast(GMSDK.getActivity(), message);
                                }
                            });
                        }

                        @Override
                        public void onFail(String message) {
                            ToastHelper.toast(GMSDK.getActivity(), message);
                        }

                    });

        }

    }
}
