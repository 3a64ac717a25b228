package com.global.sdk.landui;

import android.os.Bundle;

import com.global.sdk.ui.BaseActivity;
import com.global.sdk.ui.kf.CustomerVipFragment;

/**
 * VIP customer-service screen, opened by the game in both orientations.
 */
public class LandVipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is the shared CustomerVipFragment. Only this host activity differs.
        initFragment(new CustomerVipFragment());
    }

    /**
     * Opened by the game without the "goback" extra, but the VIP page's back button must still
     * close it.
     */
    @Override
    protected boolean canGoBack() {
        return true;
    }
}
