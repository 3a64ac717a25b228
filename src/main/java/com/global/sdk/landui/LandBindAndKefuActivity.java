package com.global.sdk.landui;

import android.os.Bundle;

import com.global.sdk.ui.BaseActivity;

/**
 * Landscape bind screen (bound accounts and customer service).
 */
public class LandBindAndKefuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's whole content is LandBindAndKefuFragment. The activity adds nothing else.
        initFragment(new LandBindAndKefuFragment());
    }
}
