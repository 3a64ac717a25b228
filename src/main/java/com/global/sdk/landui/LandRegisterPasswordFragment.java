/*
 * Last step of the email flow. It reuses the captcha layout as a password field and sends the
 * login email, the typed password and the code saved by LandRegisterCaptchaFragment to
 * GmHttpManager.doRegister. In the "bind" flow the first argument is true, and the outcome goes to
 * CallBackManager codes, analytics events and, under auto test, a toast; on success the from-page
 * is cleared and the screen closes. Otherwise a successful register is chained into an account
 * login and then a game URL request, whose result goes to CallBackManager before the screen
 * closes. onResume sets Config's third-need-login flag each time the screen shows.
 */
package com.global.sdk.landui;

import android.os.Bundle;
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
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.LoginInfoUtil;
import com.global.sdk.util.StringUtils;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.ToastHelper;

public class LandRegisterPasswordFragment extends BaseFragment implements
        View.OnClickListener {

    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private RelativeLayout continue_RL;
    private LinearLayout protocol_LL;
    private LinearLayout email_LL;
    private EditText email_ET;
    private TextView email_TV;
    private TextView hint_TV;
    /**
     * Copied from Config in onCreateView. Only the exact value "bind" selects the bind branch in
     * onClick.
     */
    private String fromPage = "";
    private ImageView logo_IV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same layout as the captcha step, turned into a password field by the hints set in
        // onActivityCreated. Its resend row is never touched here, so it keeps the layout's
        // default visibility.
        View view = inflater.inflate(R.layout.gm_reg_view_input_captcha, null,
                false);
        fromPage = Config.getInstance().getFromPage();
        return_RL = (RelativeLayout) view
                .findViewById(R.id.rl_choose_account_return);
        customer_RL = (RelativeLayout) view
                .findViewById(R.id.rl_choose_account_customer);
        continue_RL = (RelativeLayout) view
                .findViewById(R.id.rl_continue_gm_email_login);
        protocol_LL = (LinearLayout) view
                .findViewById(R.id.gm_fragment_login_entrance_read_protocol);
        email_LL = (LinearLayout) view.findViewById(R.id.gm_login_email_ll);
        email_ET = (EditText) view.findViewById(R.id.gm_input_email_et);
        email_TV = (TextView) view.findViewById(R.id.gm_login_email_tv);
        hint_TV = (TextView) view.findViewById(R.id.gm_login_email_hint_tv);
        logo_IV = (ImageView) view.findViewById(R.id.iv_logo_gm);
        if (Config.getInstance().getSy()){
            logo_IV.setImageDrawable(getResources().getDrawable(R.drawable.ic_oversea_logo_gm));
        }else{
            logo_IV.setImageDrawable(Config.getIconFromPackageName(GMSDK.getActivity().getPackageName(),GMSDK.getActivity()));
        }
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);
        protocol_LL.setOnClickListener(this);
        continue_RL.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The email line appears only when Config holds a login email. The same value is sent as
        // the account when the user submits.
        if (Config.getInstance().getLoginEmail() != null) {
            email_LL.setVisibility(View.VISIBLE);
            email_TV.setText(Config.getInstance().getLoginEmail());
        }

        // The hint and label replace the captcha texts, which is what makes the shared layout read
        // as a password step.
        email_ET.setHint(R.string.gm_input_password_hint);
        hint_TV.setText(R.string.gm_input_password_hint2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so returning to this screen sets the flag
        // again.
        Config.getInstance().setThirdNeedLogin(true);
    }

    @Override
    public void onClick(View v) {
        // Unlike the captcha step, one support event is logged for both flows.
        if (v.getId() == customer_RL.getId()) {
            goKefu();
            AfFbEvent.doEvent("CS_viewAccount_open", null, null, null);
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        } else if (v.getId() == protocol_LL.getId()) {
            gotoYinsi(1);
        } else if (v.getId() == continue_RL.getId()) {
            // Spaces anywhere in the password are stripped, so "ab c" is sent as "abc". An empty
            // result shows a toast and sends nothing.
            final String password = email_ET.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(password)) {
                ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_pwd_not_empty));
                return;
            } else {
                if (StringUtils.isEquals(fromPage, "bind")) {

                    // The email is passed both as the account and as the fourth argument, with the
                    // code saved in Config last.
                    GmHttpManager.doRegister(true, Config.getInstance()
                                    .getLoginEmail(), password, Config.getInstance()
                                    .getLoginEmail(), Config.getInstance()
                                    .getLoginCaptcha(), new HttpRequestCallback() {

                                @Override
                                public void onSuccess(String message) {
                                    // Success reports 701 to CallBackManager; failure and error
                                    // both report 702, and only the analytics event names tell
                                    // them apart.
                                    CallBackManager
                                            .makeCallBack(701);
                                    // This extra toast appears only when an activity exists and
                                    // ConfigManager reports auto test status.
                                    if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
                                        ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                                    }
                                    AfFbEvent.doEvent(
                                            "fb_ownBind_email_success",
                                            "af_ownBind_email_success",
                                            "fire_ownBind_email_success", null, null, null);
                                    // The from-page is cleared before the screen closes, so the
                                    // next pass through these screens takes the registration
                                    // branch unless "bind" is set again.
                                    Config.getInstance().setFromPage("");
                                    dofinish();
                                }

                                @Override
                                public void onFail(String message) {
                                    AfFbEvent.doEvent(
                                            "fb_ownBind_email_failure",
                                            "af_ownBind_email_failure",
                                            "fire_ownBind_email_failure", null, null, null);
                                    CallBackManager
                                            .makeCallBack(702);
                                    if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
                                        ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                                    }
                                    ToastHelper.toast(GMSDK.getActivity(), message);
                                }

                                // Only the bind request overrides onError. The registration
                                // requests below override onSuccess and onFail only.
                                @Override
                                public void onError(String message) {
                                    AfFbEvent.doEvent(
                                            "fb_ownBind_email_timeout",
                                            "af_ownBind_email_timeout",
                                            "fire_ownBind_email_timeout", null, null, null);
                                    CallBackManager
                                            .makeCallBack(702);
                                    if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
                                        ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                                    }
                                    ToastHelper.toast(GMSDK.getActivity(), message);
                                }
                            });
                } else {
                    GmHttpManager.doRegister(false, Config.getInstance()
                                    .getLoginEmail(), password, Config.getInstance()
                                    .getLoginEmail(), Config.getInstance()
                                    .getLoginCaptcha(), new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    // The login reuses the email and the password just registered,
                                    // with an empty string as the third argument.
                                    GmHttpManager.doAccoutLogin(
                                            Config.getInstance().getLoginEmail(),
                                            password, "", new HttpRequestCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    // The login type 4 is recorded before the game URL
                                                    // request, so it stays set even if that request
                                                    // fails.
                                                    LoginInfoUtil.setLastLoginType(4);
                                                    GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                                                        @Override
                                                        public void onSuccess(
                                                                String result) {
                                                            // The game URL response is passed on unchanged with
                                                            // code 113, and only then does the screen close. A
                                                            // failure at any of the three steps shows the
                                                            // message as a toast and leaves the screen open.
                                                            CallBackManager
                                                                    .makeCallBack(
                                                                            113,
                                                                            result);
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

                                @Override
                                public void onFail(String message) {
                                    ToastHelper.toast(GMSDK.getActivity(), message);
                                }
                            });
                }
            }
        }

    }
}
