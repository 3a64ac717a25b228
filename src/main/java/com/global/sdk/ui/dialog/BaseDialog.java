package com.global.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's pay dialogs: a loading spinner over the dialog, and registration with
 * DialogStackManager while it is showing.
 */
public class BaseDialog extends Dialog {

    private OnlyLoadingLoginDialog mLoadingDialog;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // Registration happens only after super.show() returns, so a show that throws never puts
        // the dialog on the stack.
        super.show();
        DialogStackManager.getInstance().addDialog(this);
    }

    @Override
    public void dismiss() {
        // The dialog leaves the stack first. Removing a dialog that finishAllDialog already
        // cleared does nothing.
        DialogStackManager.getInstance().removeDialog(this);
        // The spinner closes with its owner, so it never stays on screen after the dialog is gone.
        dismissLoading();
        super.dismiss();
    }

    /**
     * Shows the spinner; a second call while it is showing does nothing.
     */
    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new OnlyLoadingLoginDialog(getContext());
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
