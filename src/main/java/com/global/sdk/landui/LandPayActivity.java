package com.global.sdk.landui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.global.sdk.ui.BaseActivity;
import com.global.sdk.ui.dialog.PayTypeDialog;

/**
 * Landscape pay-type chooser: shows the pay-type dialog (PayTypeDialog) in the game's landscape
 * and closes with it. "payInfo" is the JSON built by CreateOrderInfo.showPayDialog.
 */
public class LandPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayTypeDialog dialog = new PayTypeDialog(this, getIntent().getStringExtra("payInfo"));
        // The activity lives exactly as long as the dialog. Any dismissal, paid, cancelled or by
        // Back, finishes it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
