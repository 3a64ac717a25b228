/*
 * Asks for confirmation of account deletion with a cancel button and a confirm button. Confirm
 * dismisses the dialog and then notifies the listener set through setOnSureClickListener; when no
 * listener is set, it only closes.
 */
package com.global.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.global.sdk.R;

public class AccountDelDialog extends Dialog {
    private static final String TAG = AccountDelDialog.class.getName();
    private View mBtnCancel;
    private View mBtnSure;
    /**
     * This is the context passed to the constructor, which initView uses to inflate the layout.
     */
    private Context mContext;

    public AccountDelDialog(Context context) {
        super(context, R.style.gm_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed and the window made fullscreen only on API 24 and above; this is
        // done before initView sets the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    /**
     * Each of these four overrides only calls the Dialog behaviour.
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View parent = inflater.inflate(R.layout.gm_account_delete, null);
        mBtnCancel = parent.findViewById(R.id.gm_account_del_cancel);
        mBtnSure = parent.findViewById(R.id.gm_account_del_sure);
        setContentView(parent);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener is called
                // after the confirmation is already closing.
                dismiss();
                if (mOnSureClickListener == null) return;
                mOnSureClickListener.onSureClicked();
            }
        });
    }

    private OnSureClickListener mOnSureClickListener;

    /**
     * The listener is read at click time, so it can be set any time before the confirm click;
     * passing null stops the notification.
     */
    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
    }

    public interface OnSureClickListener {
        void onSureClicked();
    }

}
