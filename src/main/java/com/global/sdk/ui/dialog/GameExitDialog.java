/*
 * Builds a two-button exit prompt from the gm_game_exit_dialog layout and keeps the activity
 * passed in so that the exit button can finish it. The buttons are wired in initView, which runs
 * from onCreate, so the views only exist once the dialog is first shown. It extends Dialog
 * directly rather than BaseDialog, so showing it does not add it to DialogStackManager.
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
 * Asks whether to leave the game (GMSDK.onBackPressed). Exit finishes the game activity and ends
 * the process, as CloseDownNoticeDialog does; cancel only closes the dialog.
 */
public class GameExitDialog extends Dialog {
    private static final String TAG = GameExitDialog.class.getSimpleName();

    private Activity mActivity;
    private TextView mTvCancel;
    private TextView mTvExit;

    public GameExitDialog(Activity activity) {
        super(activity, R.style.gm_dialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // A ColorDrawable of 0 is a fully transparent colour, so only the inflated layout's own
        // background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.gm_game_exit_dialog, null);
        mTvCancel = view.findViewById(R.id.tv_gm_exit_cancel);
        mTvExit = view.findViewById(R.id.tv_gm_exit_sure);
        setContentView(view);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first so it does not stay on screen while the activity
                // finishes.
                dismiss();
                try {
                    // Finish is skipped for a null activity or one that is already finishing; the
                    // exit below runs in every case.
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mActivity.finish();
                    }
                    // System.exit(0) ends the whole process, so nothing after this call in the
                    // click handler would run; an exception from finish is caught and only
                    // printed.
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
