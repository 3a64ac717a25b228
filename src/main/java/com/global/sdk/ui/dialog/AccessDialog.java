/*
 * Shows a rating prompt with three choices: close, like and dislike. Each click first logs a
 * tracking event through AfFbEvent. Like and dislike continue only when Config holds settings.
 * Every choice that continues saves the SP_ACCESS_SHOW preference, which DialogPresenter reads to
 * skip the dialog in single-trigger mode. Like starts either the Play Core in-app review or the
 * Play Store listing, depending on the isInAppFirst flag that DialogPresenter sets before showing.
 * Dislike opens the configured feedback link. Touches outside the dialog and the back key do not
 * close it, so it closes only through its own buttons.
 */
package com.global.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.util.SharedPreferencesUtil;
import com.gm88.gmutils.SDKLog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class AccessDialog extends Dialog {

    private static final String TAG = AccessDialog.class.getSimpleName();

    private ImageView mIvDissmiss;
    private TextView mTvLike;
    private TextView mTvDislike;

    public AccessDialog(Context context) {
        super(context, R.style.gm_dialog);
        SDKLog.e(TAG, "AccessDialog.show");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on API 24 and above is the title removed and the window made fullscreen.
        // requestWindowFeature must run before any content is set, and here it does, because
        // setContentView happens later in initView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setCanceledOnTouchOutside(false);
        // A colour of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    private void initView() {
        // The layout is inflated from the SDK's current activity rather than from the dialog's own
        // context.
        LayoutInflater inflater = LayoutInflater.from(GMSDK.getActivity());
        View parent = inflater.inflate(R.layout.gm_access_dialog, null);
        mTvLike = parent.findViewById(R.id.tv_access_like);
        mTvDislike = parent.findViewById(R.id.tv_access_dislike);
        mIvDissmiss = parent.findViewById(R.id.iv_access_dismiss);
        mIvDissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AfFbEvent.doEvent("fb_mark_close",
                                  "af_mark_close",
                                  "fire_mark_close",
                                  null,
                                  null,
                                  null);
                // Closing also saves the flag, so in single-trigger mode DialogPresenter will not
                // show the dialog again.
                SharedPreferencesUtil.saveBoolean(EventInfo.SP_ACCESS_SHOW, true);
                dismiss();
            }
        });

        mTvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfFbEvent.doEvent("fb_mark_like",
                                  "af_mark_like",
                                  "fire_mark_like",
                                  null,
                                  null,
                                  null);
                // When settings are missing, the event is still logged, but the click returns
                // before the flag is saved or the dialog is dismissed, so the dialog stays open.
                if (Config.getInstance().getSetting() == null) {
                    return;
                }

                SharedPreferencesUtil.saveBoolean(EventInfo.SP_ACCESS_SHOW, true);
                // isInAppFirst is true unless the first rule entry in the evaluation settings is
                // "3".
                if (Config.getInstance().isInAppFirst()) {
                    launchInAppReview();
                } else {
                    launchAppDetail();
                }
                // The dialog is dismissed as soon as the review is started; the in-app review
                // continues asynchronously on the SDK activity.
                dismiss();
            }
        });

        mTvDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfFbEvent.doEvent("fb_mark_unlike",
                                  "af_mark_unlike",
                                  "fire_mark_unlike",
                                  null,
                                  null,
                                  null);
                if (Config.getInstance().getSetting() == null) {
                    return;
                }
                SharedPreferencesUtil.saveBoolean(EventInfo.SP_ACCESS_SHOW, true);
                launchEx();
                dismiss();
            }
        });

        setContentView(parent);
    }

    public void launchAppDetail() {
        try {
            Uri uri = Uri.parse("market://details?id=" +
                                        GMSDK.getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            // The intent gets FLAG_ACTIVITY_NEW_TASK before it is started from the SDK activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GMSDK.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in two asynchronous steps: request a ReviewInfo, then launch the flow with it. A failed
     * request is only logged and does not fall back to the store page.
     */
    public void launchInAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(GMSDK.getActivity());
        manager.requestReviewFlow().addOnCompleteListener((Task<ReviewInfo> request) -> {
            if (request.isSuccessful()) {
                Log.d("Review", "task.isSuccessful");
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = request.getResult();
                manager.launchReviewFlow(GMSDK.getActivity(), reviewInfo).addOnCompleteListener(task -> {
                    // The flow has finished; the result is not used.
                });
            } else {
                Log.d("Review", "task.fail"+request.getException());
            }
        });
    }


    /**
     * Opens the configured feedback link in a browser. The catch branch repeats the same call
     * once; a second failure, such as no browser or no link, is only printed.
     */
    public void launchEx() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(Config.getInstance().getSetting().getEvaluation().getRoast_link());
            SDKLog.e(TAG, uri.toString());
            intent.setData(uri);
            GMSDK.getActivity().startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(Config.getInstance().getSetting().getEvaluation().getRoast_link());
                SDKLog.e(TAG, uri.toString());
                intent.setData(uri);
                GMSDK.getActivity().startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without tracking the key, together with the empty onBackPressed, stops
        // the back key from closing the dialog.
        return false;
    }

    @Override
    public void onBackPressed() {
    }
}
