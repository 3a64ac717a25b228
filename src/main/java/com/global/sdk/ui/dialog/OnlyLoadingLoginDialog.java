/*
 * Inflates gm_loading_dialog and animates its image only while the dialog is on screen. onStart
 * loads and starts a fresh animation on every show, and onStop clears it when the dialog is
 * hidden, so a reused instance restarts its spin each time. Both constructors end in the
 * package-private Context one, which applies the gm_dialog style.
 */
package com.global.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.global.sdk.R;

/**
 * Spinner-only loading dialog (login requests, pay dialogs). It cannot be cancelled by the user;
 * the caller dismisses it.
 */
public class OnlyLoadingLoginDialog extends Dialog {

    private ImageView mIvLoading;

    public OnlyLoadingLoginDialog(Activity activity) {
        // The cast selects the Context overload; without it the call would resolve to this same
        // constructor.
        this((Context) activity);
    }

    // BaseDialog passes its own (themed) context
    OnlyLoadingLoginDialog(Context context) {
        super(context, R.style.gm_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable also blocks the back key, so only a dismiss() call from code can close
        // the spinner.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = getLayoutInflater().inflate(R.layout.gm_loading_dialog, null);
        mIvLoading = view.findViewById(R.id.iv_gm_loading);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_tip_guaimao);
        // A linear interpolator keeps the animation at a constant rate, so repeated cycles do not
        // slow down at their ends.
        animation.setInterpolator(new LinearInterpolator());
        mIvLoading.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        // Clearing the animation in onStop stops it once the dialog is hidden; the next onStart
        // starts a new one.
        mIvLoading.clearAnimation();
        super.onStop();
    }
}
