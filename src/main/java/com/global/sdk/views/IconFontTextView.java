/*
 * A TextView whose constructors all pass through init, which sets a typeface built from
 * fonts/iconfont.ttf in the app assets. Views created in code and views inflated from XML both
 * draw their text with that font.
 */
package com.global.sdk.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the icon font (assets/fonts/iconfont.ttf); the glyph codes come from the
 * gm_*_icon strings.
 */
public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
        init(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf"));
    }
}
