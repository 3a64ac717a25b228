/*
 * Builds the portrait login hub and routes each tap to a login path. onCreateView wires the fixed
 * buttons, shows the last-account row only when FileUserInfoManager returns a saved user, and
 * fills mTypes with one row for each entry from getLoginTypList except "login". The fixed buttons
 * retry the last login, redirect to the account-login, registration or password-reset fragments,
 * open support, or call gotoYinsi(1). Type rows start the matching third-party login or open the
 * guest screen. onResume marks third-party results on this screen as logins.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.model.LoginItemInfo;
import com.global.sdk.util.EventUtils;
import com.gm.wzsgdcz.sdk.model.User;

import java.util.List;

/**
 * Portrait account-login hub: last account, e-mail login, registration, password reset and the
 * enabled third-party sign-ins.
 */
public class LoginMainFragment extends BaseFragment implements View.OnClickListener {

    private View mBack;
    private TextView mKefu;
    private LinearLayout mLastLL;
    private TextView mLastAccount;
    private TextView mLastLogin;
    private TextView mAccountLogin;
    private TextView mRegister;
    private TextView mForget;
    private TextView mProtocol;
    private LinearLayout mTypes;

    /**
     * The "param" value is stored in the arguments, but this class never reads it;
     * LoginErrorFragment passes "1".
     */
    public static LoginMainFragment newInstance(String param) {
        LoginMainFragment fragment = new LoginMainFragment();
        Bundle args = new Bundle();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_login_main, null, false);
        mBack = view.findViewById(R.id.gm_login_main_back);
        mKefu = view.findViewById(R.id.gm_login_main_kefu);
        mLastLL = view.findViewById(R.id.gm_login_main_last_ll);
        mLastAccount = view.findViewById(R.id.gm_login_main_last_tv);
        mLastLogin = view.findViewById(R.id.gm_login_main_last_login);
        mAccountLogin = view.findViewById(R.id.gm_login_main_account);
        mRegister = view.findViewById(R.id.gm_login_main_reg);
        mForget = view.findViewById(R.id.gm_login_main_forget);
        mProtocol = view.findViewById(R.id.gm_login_main_protocol);
        mTypes = view.findViewById(R.id.gm_login_main_types);

        mBack.setOnClickListener(this);
        mKefu.setOnClickListener(this);
        mLastLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mForget.setOnClickListener(this);
        mProtocol.setOnClickListener(this);

        // The saved user decides the quick-login row; with no user, the row keeps whatever
        // visibility the layout gives it.
        User user = FileUserInfoManager.getInstance().getLastUser();
        if (user != null) {
            mLastLL.setVisibility(View.VISIBLE);
            // Falls back to the uid when the account name is null or empty; for example, a name of
            // "" with uid "123" shows "123".
            mLastAccount.setText(TextUtils.isEmpty(user.getAccountName()) ? user.getUid() : user.getAccountName());
        }
        // Rows are added in the order that getLoginTypList returns them.
        initLoginTypes(inflater);
        EventUtils.getIntance().setBind(false);
        return view;
    }

    /**
     * One icon per enabled sign-in; the account entry has its own button above.
     */
    private void initLoginTypes(LayoutInflater inflater) {
        List<LoginItemInfo> list = getLoginTypList();
        for (final LoginItemInfo item : list) {
            // For example, a list of login, google and fastlogin produces two rows, google and
            // fastlogin.
            if ("login".equals(item.getLoginCode())) {
                continue;
            }
            // Inflated against mTypes so its layout params fit that container, but not attached;
            // addView attaches it below.
            View itemView = inflater.inflate(R.layout.gm_login_main_type_item, mTypes, false);
            ImageView icon = itemView.findViewById(R.id.gm_login_main_type_icon);
            TextView name = itemView.findViewById(R.id.gm_login_main_type_name);
            icon.setImageResource(item.getIcon());
            name.setText(item.getLoginName());
            // Each listener captures its own final item, so recycled loop variables cannot mix up
            // the codes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginTypeClick(item.getLoginCode());
                }
            });
            mTypes.addView(itemView);
        }
    }

    /**
     * Each known code logs its selectLogin event before it starts; "fastlogin" logs the guest
     * event. Any other code is ignored.
     */
    private void onLoginTypeClick(String code) {
        if ("google".equals(code)) {
            AfFbEvent.doEvent("fb_selectLogin_google", "af_selectLogin_google", "fire_selectLogin_google", null, null, null);
            googleLogin();
        } else if ("facebook".equals(code)) {
            AfFbEvent.doEvent("fb_selectLogin_facebook", "af_selectLogin_facebook", "fire_selectLogin_facebook", null, null, null);
            facebookLogin();
        } else if ("line".equals(code)) {
            AfFbEvent.doEvent("fb_selectLogin_line", "af_selectLogin_line", "fire_selectLogin_line", null, null, null);
            lineLogin();
        } else if ("twitter".equals(code)) {
            AfFbEvent.doEvent("fb_selectLogin_twitter", "af_selectLogin_twitter", "fire_selectLogin_twitter", null, null, null);
            twitterLogin();
        } else if ("fastlogin".equals(code)) {
            AfFbEvent.doEvent("fb_selectLogin_guest", "af_selectLogin_guest", "fire_selectLogin_guest", null, null, null);
            redirectFragment(getFragmentByName(baseActivity, FastLoginFragment.class));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mBack.getId()) {
            onBackPressed();
        } else if (v.getId() == mKefu.getId()) {
            goKefuNew("FromLogin");
            AfFbEvent.doEvent("fb_CS_viewAccount_open", "af_CS_viewAccount_open", "fire_CS_viewAccount_open", null, null, null);
        } else if (v.getId() == mLastLogin.getId()) {
            doLastLogin();
        } else if (v.getId() == mAccountLogin.getId()) {
            AfFbEvent.doEvent("fb_lastlogin_account", "af_lastlogin_account", "fire_lastlogin_account", null, null, null);
            // Only this fixed button logs an event before redirecting; registration and password
            // reset redirect without one.
            redirectFragment(getFragmentByName(baseActivity, AccountLoginFragment.class));
        } else if (v.getId() == mRegister.getId()) {
            redirectFragment(getFragmentByName(baseActivity, GMRegFragment.class));
        } else if (v.getId() == mForget.getId()) {
            redirectFragment(getFragmentByName(baseActivity, GetPwdFragment.class));
        } else if (v.getId() == mProtocol.getId()) {
            gotoYinsi(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Third-party results on this screen are logins, not binds.
        Config.getInstance().setThirdNeedLogin(true);
    }
}
