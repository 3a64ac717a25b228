package com.global.sdk.ui;

import android.os.Bundle;

/**
 * Portrait bind screen (bound accounts and customer service).
 */
public class BindAndKefuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, so the base layout with content_guaimao is already set.
        initFragment(new BindAndKefuFragment());
    }
}
