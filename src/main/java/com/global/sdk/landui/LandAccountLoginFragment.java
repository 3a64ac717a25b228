/*
 * Collects an email address, checks that it is present and well formed, stores it in Config, then
 * asks GameHttpManager.doSendCode to send a code. The purpose is "bind" or "reg", chosen by the
 * fromPage value read from Config when the view is built. A successful reply whose "status" is
 * true moves on to LandRegisterCaptchaFragment. In the "reg" flow, the failure message "100000"
 * moves to LandLoginPasswordFragment instead. The other buttons open support, go back, or open the
 * protocol page.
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
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.ui.BaseFragment;
import com.global.sdk.util.GlobalUtil;
import com.global.sdk.util.StringUtils;
import com.gm88.gmutils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LandAccountLoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText email_ET;
    private RelativeLayout continue_RL;
    private RelativeLayout return_RL;
    private RelativeLayout customer_RL;
    private LinearLayout protocol_LL;
    private ImageView logo_IV;
    private TextView hint_TV;

    /**
     * Starts empty, so it counts as the non-bind flow until onCreateView replaces it with the
     * value held in Config.
     */
    private String fromPage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_login_view_email_login, null, false);
        // Read once each time the view is built; a later change in Config does not affect this
        // screen until its view is created again.
        fromPage = Config.getInstance().getFromPage();
        return_RL = view.findViewById(R.id.rl_choose_account_return);
        customer_RL = view.findViewById(R.id.rl_choose_account_customer);
        protocol_LL = view.findViewById(R.id.gm_fragment_login_entrance_read_protocol);
        email_ET = view.findViewById(R.id.gm_input_email_et);
        continue_RL = view.findViewById(R.id.rl_continue_gm_email_login);
        logo_IV = view.findViewById(R.id.iv_logo_gm);
        hint_TV = view.findViewById(R.id.gm_login_email_hint_tv);
        return_RL.setOnClickListener(this);
        customer_RL.setOnClickListener(this);
        protocol_LL.setOnClickListener(this);
        continue_RL.setOnClickListener(this);

        // A true getSy() shows the bundled logo drawable; otherwise the host app's icon is looked
        // up by its package name.
        if (Config.getInstance().getSy()) {
            logo_IV.setImageDrawable(getResources().getDrawable(R.drawable.ic_oversea_logo_gm));
        } else {
            logo_IV.setImageDrawable(Config.getIconFromPackageName(GMSDK.getActivity().getPackageName(), GMSDK.getActivity()));
        }
        // In the bind flow the protocol link is hidden, so its click branch below cannot fire
        // there.
        if(StringUtils.isEquals(fromPage,"bind")){
            protocol_LL.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Each branch matches the clicked view's id against one of the four views registered as
        // listeners in onCreateView.
        if (v.getId() == customer_RL.getId()) {
            goKefu();
            // The same support action logs a different event name depending on whether this screen
            // is in the bind flow.
            if (StringUtils.isEquals(fromPage, "bind")) {
                AfFbEvent.doEvent("CS_viewBind_open", null, null,null);

            } else {
                AfFbEvent.doEvent("CS_viewAccount_open", null, null, null);
            }
        } else if (v.getId() == return_RL.getId()) {
            onBackPressed();
        } else if (v.getId() == protocol_LL.getId()) {
            gotoYinsi(1);
        } else if (v.getId() == continue_RL.getId()) {
            String email = email_ET.getText().toString().trim().replace(" ", "");
            // The empty check comes first, so blank input gets the "must not be empty" message
            // rather than the format message.
            if (TextUtils.isEmpty(email)) {
                ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_email_must_not_be_empty));
                return;
            }
            if (!GlobalUtil.isEmail(email)) {
                ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_email_must_currect));
                return;
            }
            // The email is saved in Config before the request is sent, so it is kept even if the
            // request fails.
            Config.getInstance().setLoginEmail(email);
            if(StringUtils.isEquals(fromPage,"bind")){//绑定
                GameHttpManager.doSendCode(email, "bind", new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A reply without a boolean "status" throws JSONException, which is
                            // only printed; a false status also leaves the user on this screen
                            // with no message.
                            Boolean isStatus = json.getBoolean("status");
                            if (isStatus) {
                                LandRegisterCaptchaFragment captchaFragment = getFragmentByName(baseActivity, LandRegisterCaptchaFragment.class);
                                redirectFragment(captchaFragment);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // In the bind flow every failure shows the server's error text as a toast.
                        super.onFail(errorMsg);
                        ToastHelper.toast(GMSDK.getActivity(),errorMsg);
                    }
                });
            }else{
                GameHttpManager.doSendCode(email, "reg", new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            Boolean isStatus = json.getBoolean("status");
                            if (isStatus) {
                                LandRegisterCaptchaFragment captchaFragment = getFragmentByName(baseActivity, LandRegisterCaptchaFragment.class);
                                redirectFragment(captchaFragment);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        super.onFail(errorMsg);
                        // In the register flow only the message "100000" changes screen; any other
                        // failure shows no toast from this callback.
                        if (errorMsg.equals("100000")) {//跳转密码登录
                            LandLoginPasswordFragment passwordFragment = getFragmentByName(baseActivity, LandLoginPasswordFragment.class);
                            redirectFragment(passwordFragment);
                        }
                    }
                });
            }

        }
    }
}
