package com.global.sdk.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * "Resend code" button: onClick starts a 60 s countdown that shows the seconds left with the
 * button disabled, then puts the original text back. Screens that set their own click listener
 * call onClick(View) directly to start it.
 */
public class CountDownButton extends Button implements View.OnClickListener {
    /**
     * A 60 s countdown that ticks once a second.
     */
    private static final long TOTAL_TIME = 60000;
    private static final long INTERVAL = 1000;

    private CountDownTimer mTimer;
    private CharSequence mOriginText;

    public CountDownButton(Context context) {
        super(context);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A restart while counting keeps the text from before the first start
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // Saved only on the first start, so a restart never stores the "Ns" text as the
            // original.
            mOriginText = getText();
        }
        setEnabled(false);
        // Shown at once, before the first tick; 60000 / 1000 gives "60s".
        setText((TOTAL_TIME / 1000) + "s");
        mTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down: 59999 ms left shows "59s".
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Cleared so the next click saves the text afresh.
                mTimer = null;
                setText(mOriginText);
                setEnabled(true);
            }
        };
        mTimer.start();
    }
}
