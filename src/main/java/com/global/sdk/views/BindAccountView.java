/*
 * Compound row for one bound account: it inflates gm_ll_bindline into itself and caches four child
 * views. Callers then fill the row through the setters, which only forward text, an image or a
 * background resource to those children.
 */
package com.global.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.R;

public class BindAccountView extends LinearLayout {
    TextView mBindChannel;
    TextView mBindAccount;
    ImageView mIconType;
    LinearLayout llMainBindItem;
    /**
     * The one- and two-argument constructors inflate the layout; views built through the
     * three-argument constructor leave every field null, and the setters then throw.
     */
    public BindAccountView(Context context) {
        this(context, null);
    }

    public BindAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which is why findViewById on this view finds them.
        layoutInflater.inflate(R.layout.gm_ll_bindline, this);

        mBindChannel = findViewById(R.id.bind_channel);
        mBindAccount = findViewById(R.id.bind_account);
        mIconType = findViewById(R.id.iv_bind_type);
        llMainBindItem = findViewById(R.id.ll_main_bind_item);
    }

    public BindAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeadWord(String str){
        mBindChannel.setText(str);
    }
    /**
     * The background goes on the inner ll_main_bind_item view, not on this outer layout, so the
     * outer view keeps its own background.
     */
    public void setItemBackground(int resID){
        llMainBindItem.setBackgroundResource(resID);
    }
    public void setFootWord(String str){
        mBindAccount.setText(str);
    }
    public void setImage(int res){
        mIconType.setImageResource(res);
    }
}
