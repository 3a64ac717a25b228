/*
 * The constructor keeps the type, amount text and remark, and initView, run from onCreate, fills
 * the texts and shows either the single OK button or the Cancel/Continue row. All three buttons go
 * through click(), which reads its listener field at click time, so listeners set after show()
 * still take effect. Because the dialog is not cancelable, neither the back key nor an outside
 * touch closes it; only a button or code can.
 */
package com.global.sdk.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.R;

/**
 * Result of an ESG card payment whose value did not match the price. Type 1: more was paid than
 * needed (OK only). Type 2: less was paid (Cancel, or Continue to pay the rest). The amount text
 * and the remark come from the pay page. The caller sets the button listeners after show().
 */
public class PlatResultDialog extends BaseDialog {
    private static final String TAG = PlatResultDialog.class.getSimpleName();

    private int mType;
    private String mAmountText;
    private String mRemark;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancalListener;
    private View.OnClickListener mGoingListener;

    public PlatResultDialog(Context context, int type, String amountText, String remark) {
        super(context, R.style.gm_dialog);
        mType = type;
        mAmountText = amountText;
        mRemark = remark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.gm_plat_result_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_gm_plat_result_title);
        TextView tvAmount = view.findViewById(R.id.tv_gm_plat_result_amount);
        TextView tvRemark = view.findViewById(R.id.tv_gm_plat_result_remark);
        TextView tvOk = view.findViewById(R.id.tv_gm_plat_result_ok);
        LinearLayout llLess = view.findViewById(R.id.ll_gm_plat_result_less);
        TextView tvCancel = view.findViewById(R.id.tv_gm_plat_result_cancel);
        TextView tvGoing = view.findViewById(R.id.tv_gm_plat_result_going);
        setContentView(view);

        tvAmount.setText(mAmountText);
        tvRemark.setText(mRemark);
        // Any type other than 1 is shown as the less-paid case, so 2 and also 0 both give the
        // Cancel/Continue row.
        if (mType == 1) {
            tvTitle.setText(R.string.gm_dlg_plat_result_more);
            tvOk.setVisibility(View.VISIBLE);
            llLess.setVisibility(View.GONE);
        } else {
            tvTitle.setText(R.string.gm_dlg_plat_result_less);
            tvOk.setVisibility(View.GONE);
            llLess.setVisibility(View.VISIBLE);
        }

        // The listener fields are read when the button is tapped, not when it is wired here.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(mOkListener, v);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(mCancalListener, v);
            }
        });
        tvGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(mGoingListener, v);
            }
        });
    }

    // Without a listener a button just closes the dialog
    private void click(View.OnClickListener listener, View v) {
        // A set listener replaces the default close, so the dialog stays open unless the listener
        // dismisses it. For example, Continue with a listener leaves the dialog showing until that
        // listener calls dismiss().
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }

    /**
     * The setters work before or after show(); passing null brings back the default close for that
     * button.
     */
    public void setOkListener(View.OnClickListener listener) {
        mOkListener = listener;
    }

    public void setCancalListener(View.OnClickListener listener) {
        mCancalListener = listener;
    }

    public void setGoingListener(View.OnClickListener listener) {
        mGoingListener = listener;
    }
}
