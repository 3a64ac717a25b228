package com.global.sdk.ui;

import android.os.Bundle;

/**
 * Real-name check page; the page closes it itself through webkit.gmoCloseScreen().
 */
public class RealNameCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so content_guaimao from the base layout exists.
        initFragment(new RealNameCheckFragment());
    }
}
