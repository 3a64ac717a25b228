/*
 * Counts down on a TextView: each tick disables it and shows the whole seconds left, and the
 * finish restores the text captured at construction and re-enables it.
 */
package com.global.sdk.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时: 显示剩余秒数并禁止点击, 结束后恢复原文字
 */
public class TimeCount extends CountDownTimer {
    private final TextView mView;
    private final CharSequence mOriginText;

    public TimeCount(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        mView = view;
        mOriginText = view != null ? view.getText() : null;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null view makes every callback do nothing.
        if (mView != null) {
            mView.setClickable(false);
            mView.setEnabled(false);
            // Integer division truncates, so 59999 ms left shows "59s".
            mView.setText((millisUntilFinished / 1000) + "s");
        }
    }

    @Override
    public void onFinish() {
        if (mView != null) {
            mView.setText(mOriginText);
            mView.setEnabled(true);
            mView.setClickable(true);
        }
    }
}
