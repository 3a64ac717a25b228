/*
 * Landscape password step for an account email already stored in Config. It reuses the captcha
 * layout and turns it into a password screen: it masks the input, swaps the hint texts, shows the
 * email and shows a forgot-password link. Continue cleans the password, then logs in with the
 * stored email. It records last login type 4, requests the game URL and sends it as callback 113
 * before closing. Failures at either step show the server message and leave the page open.
 */
package com.global.sdk.landui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.ui.GetPwdFragment;
import com.global.sdk.util.LoginInfoUtil;
import com.gm88.gmutils.ToastHelper;

/**
 * Password step for an e-mail that already has an account (code/send "reg" answered "100000").
 * Reuses the captcha layout, with the input field used for the password.
 */
public class LandLoginPasswordFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private RelativeLayout continue_RL;
    private LinearLayout protocol_LL;
    private LinearLayout email_LL;
    private EditText password_ET;
    private TextView email_TV;
    private TextView hint_TV;
    private ImageView logo_IV;
    private TextView forget_TV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_reg_view_input_captcha, null, false);
        return_RL = (RelativeLayout) view.findViewById(R.id.rl_choose_account_return);
        customer_RL = (RelativeLayout) view.findViewById(R.id.rl_choose_account_customer);
        continue_RL = (RelativeLayout) view.findViewById(R.id.rl_continue_gm_email_login);
        protocol_LL = (LinearLayout) view.findViewById(R.id.gm_fragment_login_entrance_read_protocol);
        email_LL = (LinearLayout) view.findViewById(R.id.gm_login_email_ll);
        // The layout's email/captcha input field serves here as the password field.
        password_ET = (EditText) view.findViewById(R.id.gm_input_email_et);
        email_TV = (TextView) view.findViewById(R.id.gm_login_email_tv);
        hint_TV = (TextView) view.findViewById(R.id.gm_login_email_hint_tv);
        logo_IV = (ImageView) view.findViewById(R.id.iv_logo_gm);
        // When getSy is true the bundled logo is shown; otherwise the host app's own icon, looked
        // up by its package name.
        if (Config.getInstance().getSy()) {
            logo_IV.setImageDrawable(getResources().getDrawable(R.drawable.ic_oversea_logo_gm));
        } else {
            logo_IV.setImageDrawable(Config.getIconFromPackageName(GMSDK.getActivity().getPackageName(), GMSDK.getActivity()));
        }
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);
        protocol_LL.setOnClickListener(this);
        continue_RL.setOnClickListener(this);
        // forgot password: the reset form, then LandResetPasswordFinal logs in with the new one
        forget_TV = (TextView) view.findViewById(R.id.gm_land_login_forget);
        forget_TV.setVisibility(View.VISIBLE);
        forget_TV.setOnClickListener(this);
        // Masks the typed characters; without the password variation the reused field would show
        // plain text.
        password_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The email row appears only when a login email is stored; otherwise it stays as the
        // layout has it.
        if (Config.getInstance().getLoginEmail() != null) {
            email_LL.setVisibility(View.VISIBLE);
            email_TV.setText(Config.getInstance().getLoginEmail());
        }
        // The hints are replaced after the view exists, overriding the captcha wording the shared
        // layout carries.
        password_ET.setHint(R.string.gm_input_password_hint);
        hint_TV.setText(R.string.gm_f_login_password_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, including on return from the forgot-password or support pages.
        Config.getInstance().setThirdNeedLogin(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == customer_RL.getId()) {
            // Unlike the main login page, this uses goKefu, not goKefuNew, so no fromPage is
            // passed from here.
            goKefu();
            AfFbEvent.doEvent("CS_viewAccount_open", null, null, null);
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        } else if (v.getId() == protocol_LL.getId()) {
            gotoYinsi(1);
        } else if (v.getId() == forget_TV.getId()) {
            // The reset page is looked up through getFragmentByName before being pushed.
            redirectFragment(getFragmentByName(baseActivity, GetPwdFragment.class));
        } else if (v.getId() == continue_RL.getId()) {
            // Spaces are stripped everywhere, not only at the ends: " ab c " becomes "abc". Input
            // made only of spaces therefore counts as empty.
            String password = password_ET.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(password)) {
                ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_pwd_not_empty));
                return;
            }
            AfFbEvent.doEvent("fb_submitLogin_account", "af_submitLogin_account", "fire_submitLogin_account", null, null, null);
            // login -> game URL -> 113, as LandResetPasswordFinal does.
            GmHttpManager.doAccoutLogin(Config.getInstance().getLoginEmail(), password, "",
                    new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Last login type 4 is recorded before the game URL is requested, so
                            // it is stored even if that request fails.
                            LoginInfoUtil.setLastLoginType(4);
                            GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    // This result is the game URL reply, not the login body, and
                                    // it is what callback 113 receives.
                                    CallBackManager.makeCallBack(113, result);
                                    dofinish();
                                }

                                @Override
                                public void onFail(String message) {
                                    // Login has already succeeded at this point; only the URL
                                    // fetch failed, and the page stays open.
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
