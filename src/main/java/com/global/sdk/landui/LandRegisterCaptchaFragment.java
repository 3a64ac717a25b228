/*
 * Second step of email registration or email binding: the user types the numeric code sent to the
 * login email stored in Config. A successful server check saves the code in Config and moves on to
 * LandRegisterPasswordFragment, which sends that code with the register request. The flow is
 * picked from Config's from-page value, read once in onCreateView: "bind" selects the bind scene
 * and texts, and any other value selects the "reg" scene. The resend CountDownButton is fired once
 * when the view is created, and again on each resend tap just before doSendCode.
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
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.util.StringUtils;
import com.global.sdk.views.CountDownButton;
import com.gm88.gmutils.ToastHelper;

public class LandRegisterCaptchaFragment extends BaseFragment implements
        View.OnClickListener {

    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private RelativeLayout continue_RL;
    private LinearLayout protocol_LL;
    private LinearLayout resend_LL;
    private LinearLayout email_LL;
    private EditText email_ET;
    private TextView email_TV;
    private TextView hint_TV;
    private CountDownButton resend_BT;
    /**
     * The empty default never equals "bind", so the registration branch applies until onCreateView
     * copies the real value from Config.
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
        View view = inflater.inflate(R.layout.gm_reg_view_input_captcha, null,
                false);
        // Read only here, so a later change to Config's from-page has no effect on this screen
        // until its view is recreated.
        fromPage = Config.getInstance().getFromPage();
        return_RL = (RelativeLayout) view
                .findViewById(R.id.rl_choose_account_return);
        customer_RL = (RelativeLayout) view
                .findViewById(R.id.rl_choose_account_customer);
        continue_RL = (RelativeLayout) view
                .findViewById(R.id.rl_continue_gm_email_login);
        protocol_LL = (LinearLayout) view
                .findViewById(R.id.gm_fragment_login_entrance_read_protocol);
        resend_LL = (LinearLayout) view
                .findViewById(R.id.gm_resent_captcha_hint_ll);
        email_LL = (LinearLayout) view.findViewById(R.id.gm_login_email_ll);
        email_ET = (EditText) view.findViewById(R.id.gm_input_email_et);
        email_TV = (TextView) view.findViewById(R.id.gm_login_email_tv);
        hint_TV = (TextView) view.findViewById(R.id.gm_login_email_hint_tv);
        resend_BT = (CountDownButton) view
                .findViewById(R.id.gm_resent_captcha_hint_bt);
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);
        protocol_LL.setOnClickListener(this);
        continue_RL.setOnClickListener(this);
        resend_BT.setOnClickListener(this);
        // start the resend countdown right away
        resend_BT.onClick(new View(baseActivity));
        logo_IV = (ImageView) view.findViewById(R.id.iv_logo_gm);
        // getSy chooses between the bundled logo drawable and the icon Config returns for the host
        // activity's package name.
        if (Config.getInstance().getSy()){
            logo_IV.setImageDrawable(getResources().getDrawable(R.drawable.ic_oversea_logo_gm));
        }else{
            logo_IV.setImageDrawable(Config.getIconFromPackageName(GMSDK.getActivity().getPackageName(),GMSDK.getActivity()));
        }
        // A number keyboard is used because this field takes the code, even though the field's id
        // names an email input.
        email_ET.setInputType(InputType.TYPE_CLASS_NUMBER);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These views exist only after onCreateView, so this method relies on running after it.
        // The email line stays at its layout default when no login email is stored.
        resend_LL.setVisibility(View.VISIBLE);
        if (Config.getInstance().getLoginEmail() != null) {
            email_LL.setVisibility(View.VISIBLE);
            email_TV.setText(Config.getInstance().getLoginEmail());
        }
        email_ET.setHint(R.string.gm_email_captcha_hint);
        // The bind flow hides the protocol link and shows a different hint. Registration keeps the
        // link and shows the first-login text.
        if (StringUtils.isEquals(fromPage, "bind")) {
            hint_TV.setText(getResources().getString(R.string.gm_input_password_hint6));
            protocol_LL.setVisibility(View.GONE);
        } else {
            hint_TV.setText(R.string.gm_email_first_login);
        }
    }

    @Override
    public void onClick(View v) {
        // Support taps log a different event for the bind flow and the registration flow.
        if (v.getId() == customer_RL.getId()) {
            goKefu();
            if (StringUtils.isEquals(fromPage, "bind")) {
                AfFbEvent.doEvent("CS_viewBind_open", null, null, null);
            } else {
                AfFbEvent.doEvent("CS_viewAccount_open", null, null, null);
            }
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        } else if (v.getId() == protocol_LL.getId()) {
            gotoYinsi(1);
        } else if (v.getId() == continue_RL.getId()) {
            // All spaces are removed, not only those at the ends, so "12 34" is sent as "1234". An
            // empty result shows a toast and sends no request.
            final String captcha = email_ET.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(captcha)) {
                ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_code_not_be_empty));
                return;
            } else {
                // The two branches differ only in the scene string passed to doCheckCode. The code
                // is saved to Config only on success, and LandRegisterPasswordFragment later reads
                // it back through getLoginCaptcha.
                if (StringUtils.isEquals(fromPage, "bind")) {
                    GameHttpManager.doCheckCode(Config.getInstance()
                                    .getLoginEmail(), captcha, "bind",
                            new HttpRequestCallback() {

                                @Override
                                public void onSuccess(String result) {
                                    Config.getInstance().setLoginCaptcha(captcha);
                                    // The next screen is looked up through baseActivity from
                                    // inside the callback, then replaces this one through
                                    // redirectFragment.
                                    LandRegisterPasswordFragment fragment = getFragmentByName(
                                            baseActivity,
                                            LandRegisterPasswordFragment.class);
                                    redirectFragment(fragment);
                                }

                                @Override
                                public void onFail(String message) {
                                    super.onFail(message);
                                    // The server's failure message is shown to the user as given.
                                    ToastHelper.toast(GMSDK.getActivity(), message);
                                }
                            });
                } else {
                    GameHttpManager.doCheckCode(Config.getInstance()
                                    .getLoginEmail(), captcha, "reg",
                            new HttpRequestCallback() {

                                @Override
                                public void onSuccess(String result) {
                                    Config.getInstance().setLoginCaptcha(captcha);
                                    LandRegisterPasswordFragment fragment = getFragmentByName(
                                            baseActivity,
                                            LandRegisterPasswordFragment.class);
                                    redirectFragment(fragment);
                                }

                                @Override
                                public void onFail(String message) {
                                    super.onFail(message);
                                    ToastHelper.toast(GMSDK.getActivity(), message);
                                }
                            });
                }

            }
        } else if (v.getId() == resend_BT.getId()) {
            // The countdown restarts before the request is sent, so the button is blocked again
            // even if sending fails. The scene is "bind" in the bind flow, else "reg", as the check.
            resend_BT.onClick(new View(baseActivity));
            // If sending fails, the server message is shown as a toast; on success only the base
            // handler runs, and the already restarted countdown continues.
            GameHttpManager.doSendCode(Config.getInstance().getLoginEmail(),
                    StringUtils.isEquals(fromPage, "bind") ? "bind" : "reg", new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                        }

                        @Override
                        public void onFail(String message) {
                            super.onFail(message);
                            ToastHelper.toast(GMSDK.getActivity(), message);
                        }
                    });
        }

    }
}
