/*
 * Collects an e-mail, a mailed code and a password typed twice, then runs one chain of server
 * calls whose shape depends on isBind. sendCode checks the e-mail, starts a countdown on the send
 * button and asks for a code with the purpose "bind" or "reg". register checks all four fields,
 * shows the host's loading dialog and verifies the code with that same purpose. In register mode
 * the chain then registers, logs in, records login type 4, fetches the game URL and reports 113;
 * in bind mode it hands off to bind, which reports 701 or 702. Each failure handler in these
 * chains closes the loading dialog before it shows a toast.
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
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.GlobalUtil;
import com.global.sdk.util.LoginInfoUtil;
import com.global.sdk.util.TimeCount;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.ToastHelper;

/**
 * Portrait e-mail registration: e-mail, code, password twice. After registering, the new account
 * is logged in as in LandRegisterPasswordFragment. With isBind (GMBindFragment) the same form binds
 * the e-mail to the logged-in account instead (701/702, as the landscape bind chain).
 */
public class GMRegFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Defaults to false; GMBindFragment's constructor sets it to true before any view exists.
     * onCreateView reads it for the title and button labels, onClick for the support source,
     * sendCode and register for the purpose string, and register again to choose its branch.
     */
    protected boolean isBind;

    private View mBack;
    private TextView mKefu, mTitle, mSendCode, mSubmit;
    private EditText mEtEmail, mEtCode, mEtPwd, mEtPwdAg;
    /**
     * A new one is created on each send-code tap; onDestroyView cancels the one held here, and it
     * stays null until the first tap.
     */
    private TimeCount mTimeCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root layout attributes are not resolved
        // against the container; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.gm_email_reg_bind, null, false);
        mBack = view.findViewById(R.id.gm_email_form_back);
        mTitle = view.findViewById(R.id.gm_email_form_title);
        mKefu = view.findViewById(R.id.gm_email_form_kefu);
        mEtEmail = view.findViewById(R.id.gm_email_form_email_et);
        mEtCode = view.findViewById(R.id.gm_email_form_code_et);
        mSendCode = view.findViewById(R.id.gm_email_form_send);
        mEtPwd = view.findViewById(R.id.gm_email_form_pwd_et);
        mEtPwdAg = view.findViewById(R.id.gm_email_form_pwdag_et);
        mSubmit = view.findViewById(R.id.gm_email_form_submit);
        // One layout serves both modes, and only these two labels differ; for example, with isBind
        // true the title reads as the bind-email title and the button as the bind label.
        mTitle.setText(isBind ? R.string.gm_f_bind_email : R.string.gm_f_register);
        mSubmit.setText(isBind ? R.string.gm_bind_type_bind : R.string.gm_f_register);
        mBack.setOnClickListener(this);
        mKefu.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by view id. The bind-mode support branch must come before the plain
        // support branch, or bind-mode taps would be reported as coming from registration.
        if (v.getId() == mBack.getId()) {
            onBackPressed();
        } else if (v.getId() == mKefu.getId() && isBind) {
            goKefuNew("FromBind");
            AfFbEvent.doEvent("fb_CS_viewBind_open", "af_CS_viewBind_open", "fire_CS_viewBind_open", null, null, null);
        } else if (v.getId() == mKefu.getId()) {
            goKefuNew("FromRegister");
            AfFbEvent.doEvent("fb_CS_viewregister_open", "af_CS_viewregister_open", "fire_CS_viewregister_open", null, null, null);
        } else if (v.getId() == mSendCode.getId()) {
            sendCode();
        } else if (v.getId() == mSubmit.getId()) {
            register();
        }
    }

    private void sendCode() {
        String email = mEtEmail.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(email)) {
            toast(getString(R.string.gm_email_must_not_be_empty));
            return;
        }
        if (!GlobalUtil.isEmail(email)) {
            toast(getString(R.string.gm_email_must_currect));
            return;
        }
        // The countdown starts before the request, as in GetPwdFragment.
        mTimeCount = new TimeCount(60000, 1000, mSendCode);
        // A failed request does not cancel this countdown, so the button keeps counting down after
        // an error.
        mTimeCount.start();
        // register passes the same purpose value to doCheckCode, so the send and the check always
        // use the same purpose for a given mode.
        GameHttpManager.doSendCode(email, isBind ? "bind" : "reg", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                toast(GMSDK.getActivity().getResources().getString(R.string.gm_sendcode_succ));
            }

            @Override
            public void onFail(String error) {
                // "100000": the e-mail already has an account.
                if ("100000".equals(error)) {
                    toast(GMSDK.getActivity().getResources().getString(R.string.gm_f_email_registered));
                } else {
                    // Any other error string is shown to the user exactly as it was received.
                    toast(error);
                }
            }
        });
    }

    private void register() {
        // mail, code and pwd1 are final because the anonymous callbacks capture them; pwd2 is read
        // only by the synchronous checks below.
        final String mail = mEtEmail.getText().toString().trim().replace(" ", "");
        final String code = mEtCode.getText().toString().trim().replace(" ", "");
        final String pwd1 = mEtPwd.getText().toString().trim().replace(" ", "");
        String pwd2 = mEtPwdAg.getText().toString().trim().replace(" ", "");
        // Same order of checks as GetPwdFragment.
        if (TextUtils.isEmpty(mail)) {
            toast(getString(R.string.gm_email_must_not_be_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd1)) {
            toast(getString(R.string.gm_pwd_not_empty));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast(getString(R.string.gm_code_not_be_empty));
            return;
        }
        // Both passwords are compared after the spaces are stripped, so "ab c" and "abc" count as
        // equal.
        if (!pwd1.equals(pwd2)) {
            toast(getString(R.string.gm_two_pwd_same));
            return;
        }
        // The format check comes last. A mail of "x" with an empty password therefore toasts the
        // password message, not the e-mail one.
        if (!GlobalUtil.isEmail(mail)) {
            toast(getString(R.string.gm_email_must_currect));
            return;
        }
        // Shown once here. In register mode it is closed only when the game URL arrives or inside
        // fail; in bind mode it is closed by bind's handlers or, if the code check fails, by fail.
        baseActivity.showLoading();
        // code check -> register -> login -> game URL -> 113, as the landscape register screens do.
        GameHttpManager.doCheckCode(mail, code, isBind ? "bind" : "reg", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // In bind mode the chain ends here after the code check, and bind takes over
                // closing the dialog and sending the result callback.
                if (isBind) {
                    bind(mail, pwd1, code);
                    return;
                }
                // The false first argument is the only difference from the call in bind; mail
                // fills both the account-name and e-mail slots.
                GmHttpManager.doRegister(false, mail, pwd1, mail, code, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Logs in with the e-mail and password just registered, so the player does
                        // not have to type them again.
                        GmHttpManager.doAccoutLogin(mail, pwd1, "", new HttpRequestCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Type 4 is saved as soon as login succeeds and before the URL
                                // request, so it stays saved even if doGetGameURL then fails.
                                LoginInfoUtil.setLastLoginType(4);
                                GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(String url) {
                                        baseActivity.dismissLoading();
                                        // This is the only result callback in register mode; if
                                        // any step fails, fail just closes the dialog and toasts,
                                        // and no code is sent.
                                        CallBackManager.makeCallBack(113, url);
                                        dofinish();
                                    }

                                    @Override
                                    public void onFail(String message) {
                                        fail(message);
                                    }
                                });
                            }

                            @Override
                            public void onFail(String message) {
                                fail(message);
                            }
                        });
                    }

                    @Override
                    public void onFail(String message) {
                        fail(message);
                    }
                });
            }

            @Override
            public void onFail(String message) {
                // A failed code check goes to fail in both modes. In bind mode that means no 702
                // and no failure event, unlike the failures handled by bindFailed.
                fail(message);
            }
        });
    }

    /** The e-mail is both the account name and the e-mail of the bind. */
    private void bind(String mail, String pwd, String code) {
        // Only reached from register after a successful code check, with the loading dialog still
        // showing.
        GmHttpManager.doRegister(true, mail, pwd, mail, code, new HttpRequestCallback() {
            @Override
            public void onSuccess(String message) {
                baseActivity.dismissLoading();
                CallBackManager.makeCallBack(701);
                // The extra toast shows only when GMSDK holds an activity and the config reports
                // auto-test status; the normal flow shows none on success.
                if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                }
                AfFbEvent.doEvent("fb_ownBind_email_success", "af_ownBind_email_success",
                        "fire_ownBind_email_success", null, null, null);
                dofinish();
            }

            // onFail and onError differ only in which analytics events they log (failure or
            // timeout); both end in bindFailed and a 702 callback.
            @Override
            public void onFail(String message) {
                bindFailed("fb_ownBind_email_failure", "af_ownBind_email_failure", "fire_ownBind_email_failure", message);
            }

            @Override
            public void onError(String message) {
                bindFailed("fb_ownBind_email_timeout", "af_ownBind_email_timeout", "fire_ownBind_email_timeout", message);
            }
        });
    }

    /**
     * Closes the dialog, logs the given events, reports 702, shows the auto-test toast when
     * enabled and then the server message. It does not finish the activity, so the form stays open
     * for another try.
     */
    private void bindFailed(String fbEvent, String afEvent, String fireEvent, String message) {
        baseActivity.dismissLoading();
        AfFbEvent.doEvent(fbEvent, afEvent, fireEvent, null, null, null);
        CallBackManager.makeCallBack(702);
        if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
            ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
        }
        toast(message);
    }

    private void fail(String message) {
        baseActivity.dismissLoading();
        toast(message);
    }

    private void toast(String message) {
        // Uses the activity held by GMSDK rather than this fragment's context.
        ToastHelper.toast(GMSDK.getActivity(), message);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check is needed because no countdown exists if the send button was never tapped.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }
}
