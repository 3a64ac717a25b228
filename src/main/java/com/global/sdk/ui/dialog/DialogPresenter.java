/*
 * Static entry points that create, cache and close the SDK's dialogs. The AccessDialog calls check
 * the evaluation settings in Config, choose in-app review or the store page from the first rule
 * entry, and, in single-trigger mode, honour the SP_ACCESS_SHOW flag that the dialog's buttons
 * save. The ADDialog and ToastDialog are created anew on each call. The loading-login dialog is
 * kept to at most one through its static reference, which dismissLoadingLogin clears.
 */
package com.global.sdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.global.sdk.GMSDK;
import com.global.sdk.ad.ADDialog;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.listenner.ToastTipsClickListenner;
import com.global.sdk.util.SharedPreferencesUtil;

/**
 * Static holders for the SDK dialogs. The cached AccessDialog is made again when the activity
 * to show it on is not the one it was created with.
 */
public class DialogPresenter {
    private static final String TAG = DialogPresenter.class.getName();
    /**
     * Shared by all three AccessDialog entry points and replaced whenever it belongs to a
     * different activity.
     */
    private static AccessDialog mAccessDialog;

    private static ADDialog mADDialog;
    private static ToastDialog mToastDialog;
    private static OnlyLoadingLoginDialog loadingLoginDialog;

    /**
     * Shows nothing unless settings, evaluation and a non-empty rule group all exist and
     * evaluation is enabled.
     */
    public static void gotoAccessDialog() {
        if (Config.getInstance().getSetting() == null) {
            return;
        }
        if(Config.getInstance().getSetting().getEvaluation() == null){
            return;
        }
        if (!Config.getInstance().getSetting().getEvaluation().isEnable()){
            return;
        }
        if(Config.getInstance().getSetting().getEvaluation().getAndroid_rule_group() == null
                || Config.getInstance().getSetting().getEvaluation().getAndroid_rule_group().isEmpty()){
            return;
        }
        // Only the first rule entry decides: "3" means store page, anything else means in-app
        // review.
        if (Config.getInstance().getSetting().getEvaluation().getAndroid_rule_group().get(0).equals("3")) {
            Config.getInstance().setInAppFirst(false);
        } else {
            Config.getInstance().setInAppFirst(true);
        }
        // In single-trigger mode, the dialog shows only while SP_ACCESS_SHOW is false; in
        // multi-trigger mode, it shows on every call.
        if (!Config.getInstance().getSetting().getEvaluation().isMulti_trigger()) {
            if (!SharedPreferencesUtil.getBoolean(EventInfo.SP_ACCESS_SHOW,false)) {
                // The dialog's context wraps the activity it was created with, so unwrapping it
                // tells whether the cached dialog still belongs to the current SDK activity. If
                // not, a new one is built.
                if (mAccessDialog == null || ((ContextWrapper) mAccessDialog.getContext()).getBaseContext() != GMSDK.getActivity()) {
                    mAccessDialog = new AccessDialog(GMSDK.getActivity());
                }
                mAccessDialog.show();
            }
        } else {
            if (mAccessDialog == null || ((ContextWrapper) mAccessDialog.getContext()).getBaseContext() != GMSDK.getActivity()) {
                mAccessDialog = new AccessDialog(GMSDK.getActivity());
            }
            mAccessDialog.show();
        }
    }


    public static void gotoAccessDialog(Activity activity) {
        // Like the no-argument overload, this skips missing settings, but it does not set the
        // in-app choice, so the last value set is used.
        if (Config.getInstance().getSetting() == null || Config.getInstance().getSetting().getEvaluation() == null) {
            return;
        }
        if (!Config.getInstance().getSetting().getEvaluation().isEnable()){
            return;
        }
        if (!Config.getInstance().getSetting().getEvaluation().isMulti_trigger()) {
            if (!SharedPreferencesUtil.getBoolean(EventInfo.SP_ACCESS_SHOW,false)) {
                // The check compares against the activity passed in rather than the SDK's current
                // activity.
                if (mAccessDialog == null || ((ContextWrapper) mAccessDialog.getContext()).getBaseContext() != activity) {
                    mAccessDialog = new AccessDialog(activity);
                }
                mAccessDialog.show();
            }
        } else {
            if (mAccessDialog == null || ((ContextWrapper) mAccessDialog.getContext()).getBaseContext() != activity) {
                mAccessDialog = new AccessDialog(activity);
            }
            mAccessDialog.show();
        }
    }


    /**
     * Shows regardless of enable, trigger mode and the saved flag; without a rule group it shows
     * nothing, like the no-argument overload.
     */
    public static void goCPAccessDialog() {
        if (Config.getInstance().getSetting() == null) {
            return;
        }
        if (Config.getInstance().getSetting().getEvaluation() == null) {
            return;
        }
        if (Config.getInstance().getSetting().getEvaluation().getAndroid_rule_group() == null
                || Config.getInstance().getSetting().getEvaluation().getAndroid_rule_group().isEmpty()) {
            return;
        }
        if (Config.getInstance().getSetting().getEvaluation().getAndroid_rule_group().get(0).equals("3")) {
            Config.getInstance().setInAppFirst(false);
        } else {
            Config.getInstance().setInAppFirst(true);
        }

        if (mAccessDialog == null || ((ContextWrapper) mAccessDialog.getContext()).getBaseContext() != GMSDK.getActivity()) {
            mAccessDialog = new AccessDialog(GMSDK.getActivity());
        }
        mAccessDialog.show();
    }

    /**
     * Each call builds a new ADDialog and replaces the stored reference; the caller is the one who
     * shows it.
     */
    public static ADDialog loadingDialog(Activity activity) {
        mADDialog = new ADDialog(activity);
        return mADDialog;
    }

    /**
     * Only the most recently created ADDialog is dismissed, and only while it is showing.
     */
    public static void dismissLoadingDialog() {
        if (mADDialog != null && mADDialog.isShowing()) {
            mADDialog.dismiss();
        }
    }


    /**
     * The dialog is built on the given context but only when the SDK activity is not null. Its
     * text is set after show() rather than before.
     */
    public static void showTipsDialog(Context context, String message, String buttonText, ToastTipsClickListenner toastTipsClickListenner) {
        if (GMSDK.getActivity() != null) {
            mToastDialog = new ToastDialog(context, toastTipsClickListenner);
            mToastDialog.show();
            mToastDialog.setTips(message, buttonText);
        }
    }

    /**
     * Reports whether the reference is held, not whether the dialog is visible; it stays true
     * until dismissLoadingLogin clears it.
     */
    public static boolean isLoadingLoginShow() {
        return loadingLoginDialog != null;
    }

    /**
     * A second call is ignored while a loading dialog is held, as is a call with a null or
     * finishing activity.
     */
    public static void showLoadingLogin(Activity activity) {
        if (activity != null && !activity.isFinishing() && loadingLoginDialog == null) {
            loadingLoginDialog = new OnlyLoadingLoginDialog(activity);
            loadingLoginDialog.show();
        }
    }

    public static void dismissLoadingLogin() {
        if (loadingLoginDialog != null) {
            if (loadingLoginDialog.isShowing()) {
                // Dismissal is skipped when the owning activity is finishing or destroyed. A base
                // context that is not an Activity is dismissed directly.
                Context baseContext = ((ContextWrapper) loadingLoginDialog.getContext()).getBaseContext();
                if (baseContext instanceof Activity) {
                    Activity activity = (Activity) baseContext;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        loadingLoginDialog.dismiss();
                    }
                } else {
                    loadingLoginDialog.dismiss();
                }
            }
            // The reference is cleared in every case, even when dismissal was skipped, so the next
            // showLoadingLogin can create a new dialog.
            loadingLoginDialog = null;
        }
    }
}
