/*
 * The constructor stores the pay request JSON and the choice context, and initView shows the
 * balance line and, when its conditions hold, the lowest-amount remark. The use and no-use buttons
 * call doPay with 1 or 0. doPay parses the pay JSON, stores an OrderInfoBean in Config, shows the
 * BaseDialog spinner and asks GameHttpManager for an order. Its success callback routes by mType
 * and then closes the tracked dialogs, while its failure callback posts the error text to a
 * main-looper handler to be toasted.
 */
package com.global.sdk.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.model.PayPalUpInfo;
import com.global.sdk.model.PayinfoBean;
import com.global.sdk.base.Config;
import com.global.sdk.mycard.MyCardPay;
import com.global.sdk.ui.WebViewActivity;
import com.global.sdk.util.PayPalUtil;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offered by PayTypeDialog when the account has platform balance: pay the order with the balance
 * taken off (use_coin_type 1) or without it (0). For the ESG wallet the server's lowest amount
 * (amount, lowestRemark) limits how much of the price the balance may cover; vndPrice is the price
 * in VND. The order goes through GameHttpManager.doCreatOrder with the esg id ("1" card, "0"
 * wallet, "" otherwise) and the coin type, then on to the channel as PayTypeDialog does.
 */
public class PlatForPayDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = PlatForPayDialog.class.getSimpleName();

    private Context mContext;
    /**
     * Game pay request as a JSON string: doPay reads productName, productId, price, roleid,
     * serverid and extra from it, and the whole string is passed on to the web pay page.
     */
    private String mPayInfo;
    /**
     * Channel name: doPay compares it with "mycard" and "paypal", and any other value takes the
     * web page path.
     */
    private String mType;
    private String mId;
    private AccountPlatBalanceInfo mBalanceInfo;
    /**
     * mAmount and mVndPrice are only compared with each other in initView; they are used in
     * whatever units the caller passes.
     */
    private long mAmount;
    private String mLowestRemark;
    private long mVndPrice;

    private TextView tvBalance;
    private TextView tvRemark;
    private TextView tvUse;
    private TextView tvNoUse;
    private TextView tvClose;

    public PlatForPayDialog(Context context, String payInfo, String type, String id, AccountPlatBalanceInfo info, long amount, String lowestRemark, long vndPrice) {
        super(context, R.style.gm_dialog);
        mContext = context;
        mPayInfo = payInfo;
        mType = type;
        mId = id;
        mBalanceInfo = info;
        mAmount = amount;
        mLowestRemark = lowestRemark;
        mVndPrice = vndPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.gm_plat_for_pay_dialog, null);
        tvBalance = view.findViewById(R.id.tv_gm_plat_pay_balance);
        tvRemark = view.findViewById(R.id.tv_gm_plat_pay_remark);
        tvUse = view.findViewById(R.id.tv_gm_plat_pay_use);
        tvNoUse = view.findViewById(R.id.tv_gm_plat_pay_nouse);
        tvClose = view.findViewById(R.id.tv_gm_plat_pay_close);
        setContentView(view);

        // Same balance line as PayTypeDialog: localized prefix plus the coloured server text
        String coloredBalance = "<font color='#FF9F00'>" + mBalanceInfo.getPromote_coins_text() + "</font>";
        // The localized prefix and the coloured text are joined before fromHtml, so the font tag
        // becomes a colour span inside one line.
        tvBalance.setText(Html.fromHtml(mContext.getString(R.string.gm_plat_pay_blance_account) + coloredBalance));

        // The lowest-amount rule only applies on the ESG wallet path, where amount is set
        if (mAmount > 0 && mVndPrice > mAmount && !TextUtils.isEmpty(mLowestRemark)) {
            tvRemark.setText(mLowestRemark);
            tvRemark.setVisibility(View.VISIBLE);
        } else {
            tvRemark.setVisibility(View.GONE);
        }

        tvUse.setOnClickListener(this);
        tvNoUse.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three buttons share this listener, so the clicked view's id tells them apart; a view
        // with any other id does nothing.
        if (v.getId() == tvUse.getId()) {
            doPay(1);
        } else if (v.getId() == tvNoUse.getId()) {
            doPay(0);
        } else if (v.getId() == tvClose.getId()) {
            dismiss();
        }
    }

    /**
     * Handler on the main looper: onFail posts the error through it so that the toast is shown on
     * the main thread even if the callback arrives on another thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 2 is handled, and it carries the error text in obj.
            if (msg.what == 2) {
                ToastHelper.toast(GMSDK.getActivity(), (String) msg.obj);
            }
        }
    };

    /**
     * Creates the order with the coin type and hands it to the channel. On success every SDK
     * dialog (PayTypeDialog and this one) is closed.
     */
    private void doPay(final int useCoinType) {
        try {
            // getString throws JSONException when a key is missing, which goes to the outer catch
            // and shows the order-failed toast before any spinner or request.
            JSONObject body = new JSONObject(mPayInfo);
            final String productName = body.getString("productName");
            final String productId = body.getString("productId");
            final String price = body.getString("price");
            final String roleId = body.getString("roleid");
            final String serverId = body.getString("serverid");
            final String developerinfo = body.getString("extra");
            // notifyUrl is optional, so an empty string is sent to doCreatOrder when the key is
            // absent.
            String notifyUrl = "";
            if (body.has("notifyUrl")) {
                notifyUrl = body.getString("notifyUrl");
            }
            OrderInfoBean orderInfoBean = new OrderInfoBean();
            orderInfoBean.setProductPrice(price);
            orderInfoBean.setDeveloperinfo(developerinfo);
            orderInfoBean.setProductName(productName);
            orderInfoBean.setProductId(productId);
            orderInfoBean.setRoleId(roleId);
            orderInfoBean.setServerId(serverId);
            // The order is stored before the request so that savePayInfo can later change its
            // product id through Config.getInstance().getOrderInfo().
            Config.getInstance().setOrderInfo(orderInfoBean);

            // Both callbacks call dismissLoading first, so the spinner shown here does not outlive
            // the request.
            showLoading();
            GameHttpManager.doCreatOrder(mContext, mType, mId, useCoinType, notifyUrl, productName, price, productId, developerinfo, roleId, serverId, new HttpRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    dismissLoading();
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        SDKLog.e(TAG, "doCreatOrder.." + responseObj.toString());
                        // If channel_order_info or a channel key is missing, the inner catch shows
                        // the order-failed toast and the dialogs stay open, so the user can choose
                        // again.
                        JSONObject channelInfo = responseObj.getJSONObject("channel_order_info");
                        // MyCard and PayPal both save the order data before handing over;
                        // savePayInfo reads channel_order_info from the response again.
                        if (mType.equals("mycard")) {
                            savePayInfo(responseObj);
                            MyCardPay.getInstance().doMyCardPay(channelInfo.getString("AuthCode"), channelInfo.getString("FacReturnURL"));
                        } else if (mType.equals("paypal")) {
                            savePayInfo(responseObj);
                            PayPalUtil.startPayPal(new Gson().fromJson(channelInfo.toString(), PayPalUpInfo.class));
                        } else {
                            // esgpay, molpay, codapay: web pay page, told the coin type and esg id
                            WebViewActivity.startH5(mContext, channelInfo.getString("pay_url"), mPayInfo, mType, useCoinType, mId);
                        }
                        // finishAllDialog dismisses each tracked dialog, and BaseDialog.dismiss
                        // also hides that dialog's spinner, so no loading view is left behind.
                        DialogStackManager.getInstance().finishAllDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.toast(GMSDK.getActivity(), mContext.getString(R.string.gm_order_creat_failed));
                    }
                }

                @Override
                public void onFail(String error) {
                    dismissLoading();
                    // The error text goes to mHandler as what 2 instead of being toasted directly
                    // from the callback.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = error;
                    mHandler.sendMessage(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.toast(GMSDK.getActivity(), mContext.getString(R.string.gm_order_creat_failed));
        }
    }

    /**
     * As PayTypeDialog.savePayInfo: keeps the order for the MyCard / PayPal result handling.
     */
    private void savePayInfo(JSONObject responseJson) throws JSONException {
        // Each value is copied only when its key is present; a missing key leaves that PayinfoBean
        // setter uncalled.
        JSONObject channelInfo = responseJson.getJSONObject("channel_order_info");
        PayinfoBean payinfoBean = new PayinfoBean();
        if (channelInfo.has("notify_url")) {
            payinfoBean.setNotify_url(channelInfo.getString("notify_url"));
        }
        if (responseJson.has("order_id")) {
            payinfoBean.setOrderId(responseJson.getString("order_id"));
        }
        if (channelInfo.has("productId")) {
            payinfoBean.setPurchaseId(channelInfo.getString("productId"));
            // This also replaces the product id in the OrderInfoBean that doPay stored, so later
            // handling sees the channel's product id rather than the game's.
            Config.getInstance().getOrderInfo().setProductId(channelInfo.getString("productId"));
        }
        if (channelInfo.has("developerPayload")) {
            payinfoBean.setDeveloperPayload(channelInfo.getString("developerPayload"));
        }
        // Replaces whatever PayinfoBean Config held before.
        Config.getInstance().setmPayInfo(payinfoBean);
    }
}
