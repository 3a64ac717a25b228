package com.global.sdk.ui;

import android.os.Bundle;

import com.global.sdk.base.Config;
import com.global.sdk.landui.LandAddAccountFragment;
import com.global.sdk.landui.LandLoginMainFragment;
import com.global.sdk.manager.FileUserInfoManager;

/**
 * Host of the login flow. The first screen depends on how the login was started.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once. The layout is chosen only here, at creation.
        boolean hasLastUser = FileUserInfoManager.getInstance().getLastUser() != null;
        // showError wins over everything else. Next, an SDK-started login with a saved account.
        // Only after that does orientation decide.
        if (getIntent().getIntExtra("showError", 0) == 1) {
            // The saved token could not be checked (network error).
            initFragment(new LoginErrorFragment());
        } else if (hasLastUser && !canGoBack()) {
            // SDK-started login with a saved account: automatic login after 3 s.
            initFragment(new SpecialLoginFragment());
        } else if (Config.getInstance().getLandscape()) {
            // In landscape, a saved account opens the account hub; otherwise the add-account
            // screen.
            if (hasLastUser) {
                initFragment(LandLoginMainFragment.newInstance("1"));
            } else {
                initFragment(new LandAddAccountFragment());
            }
        } else {
            // In portrait, LoginFragment is used whether or not an account is saved.
            initFragment(new LoginFragment());
        }
    }
}
