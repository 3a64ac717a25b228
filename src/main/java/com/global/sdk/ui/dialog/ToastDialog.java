/*
 * Inflates gm_toast_dialog in onCreate and wires its button, whose text and the message stay empty
 * until setTips fills them. The text views are only found in onCreate, so setTips before the
 * dialog has first been shown would find them null. An outside touch does not close it, but the
 * back key can, and that path skips the listener.
 */
package com.global.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.listenner.ToastTipsClickListenner;

/**
 * A message with one button. DialogPresenter calls show() and then setTips(message, button);
 * the button closes the dialog and then runs the listener, if any.
 */
public class ToastDialog extends Dialog {
    private static final String TAG = ToastDialog.class.getSimpleName();

    private ToastTipsClickListenner mListener;
    private TextView mTvMessage;
    private TextView mTvButton;

    public ToastDialog(Context context, ToastTipsClickListenner listener) {
        super(context, R.style.gm_dialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = getLayoutInflater().inflate(R.layout.gm_toast_dialog, null);
        mTvMessage = view.findViewById(R.id.tv_gm_toast_message);
        mTvButton = view.findViewById(R.id.tv_gm_toast_button);
        setContentView(view);

        mTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so a dialog the listener opens is
                // not covered by this one; with a null listener the button only closes it.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    /**
     * Called after show(), when the views exist.
     */
    public void setTips(String message, String buttonText) {
        // Both texts are replaced on each call, so calling it again changes the shown message.
        mTvMessage.setText(message);
        mTvButton.setText(buttonText);
    }
}
