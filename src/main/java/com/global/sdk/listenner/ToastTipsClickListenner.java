package com.global.sdk.listenner;

import android.view.View;

/**
 * Click on the button of a tips dialog.
 */
public interface ToastTipsClickListenner {
    /**
     * v is the tapped button of the tips dialog.
     */
    void onClick(View v);
}
