/*
 * Offers three ways out after a failed check of the saved login: retry the last login with
 * doLastLogin, switch to an account screen, or open customer service. The switch target depends on
 * orientation and, in landscape, on whether a last user is saved. Building the view clears the
 * EventUtils bind flag, and each resume sets the third-party-needs-login flag.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandAddAccountFragment;
import com.global.sdk.landui.LandLoginMainFragment;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.util.EventUtils;

/**
 * Shown when the saved login could not be checked (network error): retry the last login, switch
 * account, or contact customer service.
 */
public class LoginErrorFragment extends BaseFragment implements View.OnClickListener {

    private TextView mRetry;
    private TextView mSwitch;
    private TextView mKefu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gm_login_error, null, false);
        mRetry = view.findViewById(R.id.gm_login_error_retry);
        mSwitch = view.findViewById(R.id.gm_login_error_switch);
        mKefu = view.findViewById(R.id.gm_login_error_kefu);
        mRetry.setOnClickListener(this);
        mSwitch.setOnClickListener(this);
        mKefu.setOnClickListener(this);
        // Cleared each time the view is built, as LoginMainFragment also does.
        EventUtils.getIntance().setBind(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A retry may replay a third-party sign-in, whose result must count as a login.
        Config.getInstance().setThirdNeedLogin(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mRetry.getId()) {
            doLastLogin();
        } else if (v.getId() == mSwitch.getId()) {
            AfFbEvent.doEvent("fb_ownLogin_auto_switchAccount", "af_ownLogin_auto_switchAccount",
                    "fire_ownLogin_auto_switchAccount", null, null, null);
            if (Config.getInstance().getLandscape()) {
                // Without a saved user the landscape flow opens the add-account screen. Portrait
                // always opens LoginMainFragment, which shows its last-account row only when a
                // user is saved.
                if (FileUserInfoManager.getInstance().getLastUser() == null) {
                    redirectFragment(new LandAddAccountFragment());
                } else {
                    redirectFragment(LandLoginMainFragment.newInstance("1"));
                }
            } else {
                // Uses the same "1" argument that LoginActivity passes to the landscape login
                // screen.
                redirectFragment(LoginMainFragment.newInstance("1"));
            }
        } else if (v.getId() == mKefu.getId()) {
            goKefuNew("FromLogin");
            AfFbEvent.doEvent("fb_CS_viewAccount_open", "af_CS_viewAccount_open", "fire_CS_viewAccount_open", null, null, null);
        }
    }
}
