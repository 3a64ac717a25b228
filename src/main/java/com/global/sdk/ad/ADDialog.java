/*
 * Modal loading dialog with a transparent, title-less window that holds one animated image. The
 * animation is loaded and started each time the dialog comes on screen and cleared when it leaves,
 * so showing the same instance again restarts it from the beginning.
 */
package com.global.sdk.ad;

import android.app.Activity;
import android.app.Dialog;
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
 * Spinner shown while an ad loads; ADSDK / ADVideoFb / ADVideoGg dismiss it through
 * DialogPresenter.dismissLoadingDialog once the ad shows or fails.
 */
public class ADDialog extends Dialog {

    private ImageView mIvLoading;

    public ADDialog(Activity activity) {
        super(activity, R.style.gm_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which is why this comes
        // ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the layout's own content visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = getLayoutInflater().inflate(R.layout.gm_loading_dialog, null);
        mIvLoading = (ImageView) view.findViewById(R.id.iv_gm_loading);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_tip_guaimao);
        // A linear interpolator keeps the loaded animation at one steady rate instead of easing in
        // and out.
        animation.setInterpolator(new LinearInterpolator());
        mIvLoading.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        // Clearing before super.onStop stops the image animating while the dialog is hidden;
        // onStart loads a fresh animation next time.
        mIvLoading.clearAnimation();
        super.onStop();
    }
}
