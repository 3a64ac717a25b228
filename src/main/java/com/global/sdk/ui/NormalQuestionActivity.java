/*
 * Picks the landscape or portrait common-problems fragment from Config's landscape flag and hands
 * it to the base activity's initFragment.
 */
package com.global.sdk.ui;

import android.os.Bundle;

import com.global.sdk.base.Config;
import com.global.sdk.landui.LandCommonProblemsFragment;
import com.global.sdk.ui.kf.CommonProblemsFragment;

public class NormalQuestionActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.getInstance().getLandscape()) {
            initFragment(new LandCommonProblemsFragment());
        } else {
            initFragment(new CommonProblemsFragment());
        }
    }
}
