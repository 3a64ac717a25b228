/*
 * Row for one payment method: setData maps a payment type code to an icon and a display name, and
 * also shows or hides a discount badge. The badge text comes from the first Config discount entry
 * whose payment_code appears inside the type code. Both constructors inflate the views before
 * setData can be used, and the discount lookup reads Config's current settings on every call.
 */
package com.global.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.base.Config;

public class PayItemView extends LinearLayout {
    private static final String TAG = PayItemView.class.getSimpleName();

    /**
     * Kept for inflating the layout and for resolving localized names in setData.
     */
    private Context mContext;
    private ImageView mIvPayPic;
    private TextView mTvPayName;
    private TextView mTvPayDuosong;

    /**
     * Held as a plain View because only its visibility is changed, while the discount text itself
     * goes into mTvPayDuosong.
     */
    private View mTvPayYouhui;

    public PayItemView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public PayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    protected void initViews() {
        // inflate with this as the root attaches gm_pay_item and returns this view, so the lookups
        // below search this row.
        View view = inflate(mContext, R.layout.gm_pay_item, this);
        mIvPayPic = view.findViewById(R.id.gm_paytype_image);
        mTvPayName = view.findViewById(R.id.gm_paytype_name);
        mTvPayDuosong = view.findViewById(R.id.pay_duosong);
        mTvPayYouhui = view.findViewById(R.id.pay_youhui);
    }

    public void setData(String payType) {
        // Matching is exact and case-sensitive, and a null payType makes the switch throw. An
        // unknown code leaves the icon and name unchanged, so they keep the layout defaults or the
        // values from an earlier call.
        switch (payType) {
            case "mycard":
                mIvPayPic.setImageResource(R.drawable.os_paytype_mycard);
                mTvPayName.setText("MyCard Pay ");
                break;
            case "codapay":
                mIvPayPic.setImageResource(R.drawable.os_paytype_coda);
                mTvPayName.setText("CodaPay ");
                break;
            case "esgpay":
                mIvPayPic.setImageResource(R.drawable.os_paytype_esgame);
                mTvPayName.setText(mContext.getString(R.string.gm_pay_esg_card));
                break;
            case "esgpay_wallet":
                mIvPayPic.setImageResource(R.drawable.os_paytype_esgame);
                mTvPayName.setText(mContext.getString(R.string.gm_pay_esg_balance));
                break;
            case "molpay":
                mIvPayPic.setImageResource(R.drawable.os_paytype_molpay);
                mTvPayName.setText("RazerGold");
                break;
            case "paypal":
                mIvPayPic.setImageResource(R.drawable.os_paytype_paypal);
                mTvPayName.setText("PayPal");
                break;
            case "google":
                mIvPayPic.setImageResource(R.drawable.os_paytype_google);
                mTvPayName.setText("Google ");
                break;
            case "appota":
                mIvPayPic.setImageResource(R.drawable.os_paytype_appota);
                mTvPayName.setText("Appota ");
                break;
            default:
                break;
        }
        // An empty result clears the text and hides the badge; any other text is shown with the
        // badge visible.
        if ("".equals(getDiscountPay(payType))) {
            mTvPayDuosong.setText("");
            mTvPayYouhui.setVisibility(GONE);
        } else {
            mTvPayDuosong.setText(getDiscountPay(payType));
            mTvPayYouhui.setVisibility(VISIBLE);
        }

    }

    /**
     * Matching uses contains, so a payment_code of "esgpay" also matches "esgpay_wallet", and the
     * first matching entry in list order wins. For example, with entries [{payment_code "esgpay",
     * info "+10%"}], a call for "esgpay_wallet" returns "+10%". When the settings, the discount
     * list or payType is null, it returns "".
     */
    private String getDiscountPay(String payType) {
        if (Config.getInstance().getSetting() != null &&
                Config.getInstance().getSetting().getDiscount_pay() != null &&
                payType != null) {
            for (int i = 0; i < Config.getInstance().getSetting().getDiscount_pay().size(); i++) {
                if (payType.contains(Config.getInstance().getSetting().getDiscount_pay().get(i).getPayment_code())) {
                    return Config.getInstance().getSetting().getDiscount_pay().get(i).getInfo();
                }
            }
        }
        return "";
    }
}
