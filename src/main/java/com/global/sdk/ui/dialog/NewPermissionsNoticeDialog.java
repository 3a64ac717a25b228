/*
 * Shows a single-button notice inflated from gm_permissions_notice_dialog, keeping the
 * constructor's listener to call when that button is tapped. A touch outside does not close it,
 * but the dialog stays cancelable, so the back key can close it without calling the listener.
 */
package com.global.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.global.sdk.R;

/**
 * Explains why the storage permission is needed before it is asked for. The button closes the
 * dialog and runs the caller's listener, which makes the real permission request.
 */
public class NewPermissionsNoticeDialog extends Dialog {
    private static final String TAG = NewPermissionsNoticeDialog.class.getSimpleName();

    private View.OnClickListener mListener;
    private TextView mTvSure;

    public NewPermissionsNoticeDialog(Activity activity, View.OnClickListener listener) {
        super(activity, R.style.gm_dialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = getLayoutInflater().inflate(R.layout.gm_permissions_notice_dialog, null);
        mTvSure = view.findViewById(R.id.tv_gm_permissions_sure);
        setContentView(view);

        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is dismissed before the listener runs, so whatever the listener opens
                // next does not appear on top of it. With a null listener the button only closes
                // the dialog.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }
}
