package com.global.sdk.ui;

/**
 * Portrait e-mail bind for the logged-in account: the registration form (GMRegFragment) in its
 * bind mode.
 */
public class GMBindFragment extends GMRegFragment {

    public GMBindFragment() {
        // Set in the constructor so it already holds when onCreateView picks the title and button
        // text.
        isBind = true;
    }
}
