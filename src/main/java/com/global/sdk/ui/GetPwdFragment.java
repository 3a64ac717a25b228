/*
 * Runs the reset-password screen: the user enters an email, requests a code, then submits the code
 * with a new password typed twice. Both server calls report back only by posting a message to
 * mHandler. mHandler runs on the main looper and is the one place that dismisses the loading view
 * and opens dialogs. Message 1 shows its text in a plain tips dialog and also carries local
 * validation errors; message 2 shows the success dialog, whose button moves on to login. Editing
 * the email wipes the code and both password fields, and the send-code countdown is cancelled when
 * the view is destroyed.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandResetPasswordFinal;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.listenner.ToastTipsClickListenner;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.global.sdk.util.GlobalUtil;
import com.global.sdk.util.TimeCount;

public class GetPwdFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = GetPwdFragment.class.getSimpleName();

    private View mBack;
    private TextView mSendCode;
    /**
     * mEtPwd is bound to the gm_userpwdag_et view and mEtPwdAg to gm_userpwd_et; submit sends
     * mEtPwd as the new password, and the landscape success path passes mEtPwd on as well.
     */
    private EditText mEtEmail, mEtPwd, mEtPwdAg, mEtCode;
    private ImageView mEmailClear, mPwdClear, mPwdAgClear, mCodeClear,mKefu;

    private TextView mAccoutSubmit;
    /**
     * Countdown on the send-code button, created anew for each send request that passes validation
     * and cancelled in onDestroyView.
     */
    private TimeCount mTimeCount;
    private boolean openKeFu;

    /**
     * Bound to the main looper so that network callbacks, whatever thread they run on, touch views
     * and dialogs only from the UI thread; what 1 carries a message string for a tips dialog, what
     * 2 marks a successful reset.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Also reached for local validation errors, where no loading view was shown;
                    // dismissLoading is called either way.
                    baseActivity.dismissLoading();
                    DialogPresenter.showTipsDialog(baseActivity,String.valueOf(msg.obj),baseActivity.getString(R.string.gm_login_delete_account_confirm),null);
                    break;
                case 2:
                    baseActivity.dismissLoading();
                    DialogPresenter.showTipsDialog(baseActivity, baseActivity.getString(R.string.gm_forgetpass_success), baseActivity.getString(R.string.gm_forgetpass_succ_tologin), new ToastTipsClickListenner() {
                        @Override
                        public void onClick(View v) {
                            // In landscape the account and new password go on in a Bundle under
                            // "account" and "password", stripped of spaces the same way as on
                            // submit.
                            if (Config.getInstance().getLandscape()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("account", mEtEmail.getText().toString().trim().replace(" ", ""));
                                bundle.putString("password", mEtPwd.getText().toString().trim().replace(" ", ""));
                                redirectFragment(new LandResetPasswordFinal(), bundle);
                                return;
                            }
                            // Looked up by class through getFragmentByName; no credentials are
                            // passed on this path.
                            AccountLoginFragment fragmentByName = getFragmentByName(baseActivity, AccountLoginFragment.class);
                            redirectFragment(fragmentByName);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root and attach false, so the layout is returned unattached for the
        // fragment to host.
        View inflate = inflater.inflate(R.layout.gm_login_view_getpwd, null, false);
        mEtEmail = inflate.findViewById(R.id.gm_useremail_et);
        mEtCode = inflate.findViewById(R.id.gm_usercode_et);
        mEtPwdAg = inflate.findViewById(R.id.gm_userpwd_et);
        mEtPwd = inflate.findViewById(R.id.gm_userpwdag_et);
        mEmailClear = inflate.findViewById(R.id.gm_useremail_clear);
        mCodeClear = inflate.findViewById(R.id.gm_usercode_clear);
        mPwdClear = inflate.findViewById(R.id.gm_userpwd_clear);
        mPwdAgClear = inflate.findViewById(R.id.gm_userpwdag_clear);
        mKefu = inflate.findViewById(R.id.gm_regBind_email);
        mSendCode = inflate.findViewById(R.id.gm_usercode);

        mSendCode.setOnClickListener(this);
        mEmailClear.setOnClickListener(this);
        mKefu.setOnClickListener(this);

        mAccoutSubmit =  inflate.findViewById(R.id.gm_login_et);
        mAccoutSubmit.setOnClickListener(this);

        mBack = inflate.findViewById(R.id.gm_login_back);
        mBack.setOnClickListener(this);
        // This replaces the fragment, set just above, as the back view's click listener, so a back
        // tap calls onBackPressed directly and never reaches onClick.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before and count both 0 means no characters changed. Any real edit, such as
                // typing one letter (count 1), empties the code and both passwords, so values
                // entered for a previous address are not kept.
                if (count == 0 && before == 0) {
                } else {
                    mEtCode.setText("");
                    mEtPwdAg.setText("");
                    mEtPwd.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field holds text: empty gives GONE, "a"
                // gives VISIBLE.
                if (TextUtils.isEmpty(mEtEmail.getText().toString())) {
                    mEmailClear.setVisibility(View.GONE);
                } else {
                    mEmailClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the icon becomes INVISIBLE even when text is present, so it shows
                // only for the focused, non-empty field.
                if (hasFocus && !mEtEmail.getText().toString().isEmpty()) {
                    mEmailClear.setVisibility(View.VISIBLE);
                } else {
                    mEmailClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                    mPwdClear.setVisibility(View.GONE);
                }
            }
        });
        mEtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEtPwd.getText().toString().isEmpty();
                }
            }
        });
        return inflate;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mSendCode.getId()) {//验证码
            // The empty check runs on the raw text and the format check on the space-stripped
            // text, so "   " passes the first check, becomes "" and fails isEmail.
            if (TextUtils.isEmpty(mEtEmail.getText().toString())) {
                DialogPresenter.showTipsDialog(baseActivity,baseActivity.getString(R.string.gm_enter_email),baseActivity.getString(R.string.gm_login_delete_account_confirm),null);
                return;
            }
            if (!GlobalUtil.isEmail(mEtEmail.getText().toString().trim().replace(" ", ""))) {
                DialogPresenter.showTipsDialog(baseActivity,baseActivity.getString(R.string.gm_email_must_currect),baseActivity.getString(R.string.gm_login_delete_account_confirm),null);

                return;
            }
            // Starts a 60 s countdown in 1 s steps on mSendCode before the request is sent, so the
            // countdown runs even when sending fails.
            mTimeCount = new TimeCount(60000, 1000, mSendCode);
            mTimeCount.start();

            /*发送验证码*/
            GameHttpManager.doSendCode(mEtEmail.getText().toString().trim().replace(" ", ""), "forgetpass", new HttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    sendMessage(1, GMSDK.getActivity().getResources().getString(R.string.gm_sendcode_succ));
                }

                @Override
                public void onFail(String error) {
                    sendMessage(1, error);
                }
            });
        } else if (v.getId() == mEmailClear.getId()) {
            // Clearing the email also fires the text watcher, which empties the code and password
            // fields too.
            mEtEmail.setText("");
        } else if (v.getId() == mKefu.getId()) {
            //kefu
            goKefu();
            return;
        } else if (v.getId() == mAccoutSubmit.getId()) {
            // Logged on every submit tap, before any validation.
            AfFbEvent.doEvent("fb_resetPassword_click","af_resetPassword_click","fire_resetPassword_click",null,null,null) ;

            // Each input is trimmed and then has every space removed, so "ab c" and " abc " both
            // become "abc".
            String mail = mEtEmail.getText().toString().trim().replace(" ", "");
            String code = mEtCode.getText().toString().trim().replace(" ", "");
            String pwd1 = mEtPwd.getText().toString().trim().replace(" ", "");
            String pwd2 = mEtPwdAg.getText().toString().trim().replace(" ", "");
            // Checks stop at the first failure in this order: email empty, password empty, code
            // empty, passwords differ, email format. A filled password with an empty confirm field
            // fails at the equality check.
            if (TextUtils.isEmpty(mail)) {
                sendMessage(1, GMSDK.getActivity().getResources().getString(R.string.gm_email_must_not_be_empty));
                return;
            }

            if (TextUtils.isEmpty(pwd1)) {
                sendMessage(1, GMSDK.getActivity().getResources().getString(R.string.gm_pwd_not_empty));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                sendMessage(1, GMSDK.getActivity().getResources().getString(R.string.gm_code_not_be_empty));
                return;
            }

            if (!pwd1.equals(pwd2)) {
                sendMessage(1, GMSDK.getActivity().getResources().getString(R.string.gm_two_pwd_same));
                return;
            }
            if (!GlobalUtil.isEmail(mail)) {
                sendMessage(1, GMSDK.getActivity().getResources().getString(R.string.gm_email_must_currect));
                return;
            }
            // Loading is shown only after every check has passed; message 1 or 2 from the callback
            // dismisses it.
            baseActivity.showLoading();

            GmHttpManager.doForgetPass(mail, code, pwd1, new HttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    sendMessage(2, result);
                }

                @Override
                public void onFail(String error) {
                    sendMessage(1, error);
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(openKeFu){
            openKeFu = false;
        }
    }

    /**
     * Wraps the result in a Message so that callers on any thread hand it to the main-looper
     * handler.
     */
    private void sendMessage(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null until the first accepted send-code tap; cancelling stops the countdown from
        // updating mSendCode after the view is gone.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }
}
