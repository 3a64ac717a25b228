package com.global.sdk.landui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.GlobalCallback;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.AccountPlatBalanceInfo;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.model.PListBean;
import com.global.sdk.model.PayPalUpInfo;
import com.global.sdk.model.PayinfoBean;
import com.global.sdk.mycard.MyCardPay;
import com.global.sdk.ui.AppotaPayActivity;
import com.global.sdk.ui.BaseActivity;
import com.global.sdk.ui.GooglePayManager;
import com.global.sdk.ui.WebViewActivity;
import com.global.sdk.ui.dialog.PlatForPayDialog;
import com.global.sdk.util.PayPalUtil;
import com.global.sdk.util.StringUtils;
import com.global.sdk.views.PayItemView;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Landscape pay-type chooser, the twin of PayTypeDialog. "payInfo" is the JSON built by
 * CreateOrderInfo.showPayDialog (productName, productId, price, roleid, serverid, extra,
 * notifyUrl, fromNoLimitPay).
 */
public class LandPayActivity extends BaseActivity {

    private static final String TAG = LandPayActivity.class.getName();
    private String mPayInfo;
    private String payTypes;
    private ListView mLvPaytypeList;
    private TextView tvAccountBalance;
    private LinearLayout llPayBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayInfo = getIntent().getStringExtra("payInfo");
        payTypes = Config.getInstance().getmPayment();
        initView();
    }

    /**
     * Opened by the SDK without "goback", but Back closes the chooser as it cancels the dialog.
     */
    @Override
    protected boolean canGoBack() {
        return true;
    }

    private void initView() {
        setContentView(R.layout.gm_paytype_dialog);
        mLvPaytypeList = (ListView) findViewById(R.id.gm_paytype_list);
        tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
        llPayBalance = (LinearLayout) findViewById(R.id.ll_pay_type_balance);
        // Same list rules as PayTypeDialog.
        if (!TextUtils.isEmpty(payTypes)) {
            String payprices = "", fromNoLimitPay = "";
            try {
                JSONObject body = new JSONObject(mPayInfo);
                payprices = body.getString("price");
                fromNoLimitPay = body.getString("fromNoLimitPay");
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
            if (payTypes.contains("paypal")) {
                if (StringUtils.toFloat(payprices, 0f) <= 0.99f) {
                    payTypes = payTypes.replace("paypal,", "").replace("paypal", "");
                }
            }
            if (payTypes.contains("esgpay")) {
                payTypes = payTypes.replace("esgpay", "esgpay,esgpay_wallet");
            }
            if (StringUtils.isEquals(fromNoLimitPay, "1")) {
                payTypes = payTypes.replace("google,", "").replace("google", "");
            }
            mLvPaytypeList.setAdapter(new PayTypeAdapter(payTypes.split(",")));
            mLvPaytypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onPayTypeClick(payTypes.split(",")[position]);
                }
            });
        }

        AfFbEvent.doEvent("FB_SELECT_PAYMENT_METHOD_LOADED",
                "AF_SELECT_PAYMENT_METHOD_LOADED",
                "FIRE_SELECT_PAYMENT_METHOD_LOADED",
                null, null, null);

        GmHttpManager.getAccountPlatBalance(new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object obj) {
                super.onSuccessObj(obj);
                AccountPlatBalanceInfo info = (AccountPlatBalanceInfo) obj;
                if (info != null) {
                    float balance = StringUtils.toFloat(info.getPromote_coins(), 0f);
                    if (balance > 0) {
                        llPayBalance.setVisibility(View.VISIBLE);
                        String text = getString(R.string.gm_plat_pay_blance_account)
                                + "<font color='#FF9F00'>" + info.getPromote_coins_text() + "</font>";
                        tvAccountBalance.setText(Html.fromHtml(text));
                    } else {
                        tvAccountBalance.setText("");
                        llPayBalance.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void onPayTypeClick(String type) {
        switch (type) {
            case "google":
                GMSDK.getPurchaseList(new GlobalCallback() {
                    @Override
                    public void onSuccess(String message) {
                        try {
                            JSONObject object = new JSONObject(message);
                            Config.getInstance().setPayCurrency(object.getString("currency_symbol"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        SDKLog.d(TAG, "doPurchaseListDone=" + msg);
                    }
                });
                AfFbEvent.doEvent("FB_SELECT_GOOGLE_PAYMENT", "AF_SELECT_GOOGLE_PAYMENT",
                        "FIRE_SELECT_GOOGLE_PAYMENT", null, null, null);
                doPay("google", mPayInfo, "");
                break;
            case "mycard":
                Config.getInstance().setPayCurrency("TWD");
                AfFbEvent.doEvent("fb_select_mycard_payment", "af_select_mycard_payment",
                        "fire_select_mycard_payment", null, null, null);
                requestMyPlatInfo("mycard", mPayInfo, "");
                break;
            case "esgpay":
                Config.getInstance().setPayCurrency("VND");
                AfFbEvent.doEvent("fb_select_esgCard_payment", "af_select_esgCard_payment",
                        "fire_select_esgCard_payment", null, null, null);
                AfFbEvent.doEvent("fb_select_esgame_payment", "af_select_esgame_payment",
                        "fire_select_esgame_payment", null, null, null);
                requestMyPlatInfo("esgpay", mPayInfo, "1");
                break;
            case "esgpay_wallet":
                Config.getInstance().setPayCurrency("VND");
                AfFbEvent.doEvent("fb_select_esgWallet_payment", "af_select_esgWallet_payment",
                        "fire_select_esgWallet_payment", null, null, null);
                AfFbEvent.doEvent("fb_select_esgame_payment", "af_select_esgmame_payment",
                        "fire_select_esgame_payment", null, null, null);
                requestMyPlatInfo("esgpay", mPayInfo, "0");
                break;
            case "molpay":
                Config.getInstance().setPayCurrency("USD");
                AfFbEvent.doEvent("fb_select_Razer_payment", "af_select_Razer_payment",
                        "fire_select_Razer_payment", null, null, null);
                requestMyPlatInfo("molpay", mPayInfo, "");
                break;
            case "codapay":
                Config.getInstance().setPayCurrency("IDR");
                AfFbEvent.doEvent("fb_select_codapay_payment", "af_select_codapay_payment",
                        "fire_select_codapay_payment", null, null, null);
                requestMyPlatInfo("codapay", mPayInfo, "");
                break;
            case "paypal":
                Config.getInstance().setPayCurrency("USD");
                AfFbEvent.doEvent("fb_select_paypal_payment", "af_select_paypal_payment",
                        "fire_select_paypal_payment", null, null, null);
                requestMyPlatInfo("paypal", mPayInfo, "");
                break;
            case "appota":
                startActivity(new android.content.Intent(GMSDK.getActivity(), AppotaPayActivity.class));
                finish();
                break;
        }
    }

    /**
     * Offers the platform balance first when there is one (PlatForPayDialog), otherwise creates
     * the order directly; the ESG wallet also checks the lowest amount, as in PayTypeDialog.
     */
    private void requestMyPlatInfo(final String type, final String payInfo, final String id) {
        String productName = "", price = "", extra = "", productId = "", fromNoLimitPay = "";
        long roleId = 0;
        int serverId = 0;
        try {
            JSONObject body = new JSONObject(payInfo);
            productName = body.getString("productName");
            price = body.getString("price");
            extra = body.getString("extra");
            roleId = body.getLong("roleid");
            productId = body.getString("productId");
            serverId = body.getInt("serverid");
            if (body.has("fromNoLimitPay")) {
                fromNoLimitPay = body.getString("fromNoLimitPay");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoading();
        final String finalProductId = productId;
        final String finalFromNoLimitPay = fromNoLimitPay;
        final String finalPrice = price;
        GmHttpManager.getAccountPlatBalance(type, productName, productName, price, extra, roleId, serverId,
                new HttpRequestCallback() {
                    @Override
                    public void onSuccessObj(Object obj) {
                        super.onSuccessObj(obj);
                        dismissLoading();
                        final AccountPlatBalanceInfo info = (AccountPlatBalanceInfo) obj;
                        if (info == null || StringUtils.toFloat(info.getPromote_coins(), 0f) <= 0) {
                            doPay(type, payInfo, id);
                        } else if (StringUtils.isEquals(type, "esgpay") && StringUtils.isEquals(id, "0")) {
                            if (!StringUtils.isEquals(finalFromNoLimitPay, "1")) {
                                GameHttpManager.getPurchaseList("vi-VN", new HttpRequestCallback() {
                                    @Override
                                    public void onSuccessObj(Object obj) {
                                        PListBean mPListViBean = (PListBean) obj;
                                        Config.getInstance().setmPListViBean(mPListViBean);
                                        for (PListBean.PurchaselistBean item : mPListViBean.getPurchaselist()) {
                                            if (StringUtils.isEquals(item.getEmployID(), finalProductId)) {
                                                long price2 = StringUtils.toLong(StringUtils.getNumbers(item.getPrice()));
                                                checkLowestAmount(type, payInfo, id, info, price2, item.getPrice().contains("VND"));
                                                break;
                                            }
                                        }
                                    }
                                });
                            } else {
                                GameHttpManager.getPriceSwitch(finalPrice, "vi-VN", new HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            String priceText = new JSONObject(response).getString("price_text");
                                            long price2 = StringUtils.toLong(StringUtils.getNumbers(priceText));
                                            checkLowestAmount(type, payInfo, id, info, price2, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            new PlatForPayDialog(LandPayActivity.this, payInfo, type, id, info, 0, "", 0).show();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        dismissLoading();
                    }
                });
    }

    /**
     * Pays directly when the VND price is within the lowest amount, else offers the balance.
     */
    private void checkLowestAmount(final String type, final String payInfo, final String id,
                                   final AccountPlatBalanceInfo info, final long price2, final boolean isVnd) {
        GameHttpManager.getLowestAmount("esgpay", new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String lowestRemark = "", amountStr = "";
                    if (object.has("amount")) {
                        amountStr = object.getString("amount");
                    }
                    if (object.has("lowest_remark")) {
                        lowestRemark = object.getString("lowest_remark");
                    }
                    long amount = StringUtils.toLong(amountStr);
                    if (isVnd && price2 <= amount) {
                        doPay(type, payInfo, id);
                    } else {
                        new PlatForPayDialog(LandPayActivity.this, payInfo, type, id, info, amount, lowestRemark, price2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the order and hands it to its channel, as PayTypeDialog.doPay.
     */
    private void doPay(final String payType, final String payInfo, String id) {
        SDKLog.d(TAG, "doPay" + payInfo);
        try {
            JSONObject body = new JSONObject(payInfo);
            final String productName = body.getString("productName");
            final String productId = body.getString("productId");
            final String price = body.getString("price");
            final String roleId = body.getString("roleid");
            final String serverId = body.getString("serverid");
            final String developerinfo = body.getString("extra");
            String notifyUrl = "";
            if (body.has("notifyUrl")) {
                notifyUrl = body.getString("notifyUrl");
            }
            OrderInfoBean orderInfoBean = new OrderInfoBean();
            orderInfoBean.setProductPrice(price);
            orderInfoBean.setDeveloperinfo(developerinfo);
            orderInfoBean.setProductName(productName);
            Config.getInstance().setOrderInfo(orderInfoBean);

            GameHttpManager.doCreatOrder(this, payType, id, notifyUrl, productName, price, productId, developerinfo, roleId, serverId, new HttpRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        SDKLog.e(TAG, "doCreatOrder.." + responseObj.toString());
                        if (payType.equals("mycard")) {
                            savePayInfo(response);
                            eventPurches(productName, "mycard");
                            try {
                                JSONObject info = responseObj.getJSONObject("channel_order_info");
                                MyCardPay.getInstance().doMyCardPay(info.getString("AuthCode"), info.getString("FacReturnURL"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            finish();
                        } else if (payType.equals("google")) {
                            savePayInfo(response);
                            eventPurches(productName, developerinfo);
                            GooglePayManager.doPay(productId);
                            finish();
                        } else if (payType.equals("paypal")) {
                            savePayInfo(response);
                            try {
                                String payUrlStr = responseObj.getString("channel_order_info");
                                PayPalUtil.startPayPal(new Gson().fromJson(payUrlStr, PayPalUpInfo.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            finish();
                        } else if (payType.equals("esgpay")) {
                            String h5 = responseObj.getJSONObject("channel_order_info").getString("pay_url");
                            WebViewActivity.startH5(LandPayActivity.this, h5, payInfo, payType, 0, id);
                            finish();
                        } else {
                            String h5 = responseObj.getJSONObject("channel_order_info").getString("pay_url");
                            WebViewActivity.startH5(LandPayActivity.this, h5);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String error) {
                    ToastHelper.toast(GMSDK.getActivity(), error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void savePayInfo(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has("channel_order_info")) {
                JSONObject info = responseJson.getJSONObject("channel_order_info");
                PayinfoBean mPayinfoBean = new PayinfoBean();
                if (info.has("notify_url")) {
                    mPayinfoBean.setNotify_url(info.getString("notify_url"));
                }
                if (responseJson.has("order_id")) {
                    mPayinfoBean.setOrderId(responseJson.getString("order_id"));
                }
                if (info.has("productId")) {
                    mPayinfoBean.setPurchaseId(info.getString("productId"));
                }
                if (info.has("developerPayload")) {
                    mPayinfoBean.setDeveloperPayload(info.getString("developerPayload"));
                }
                Config.getInstance().setmPayInfo(mPayinfoBean);
                if (info.has("productId")) {
                    Config.getInstance().getOrderInfo().setProductId(info.getString("productId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void eventPurches(String mProductName, String mChannel) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", mProductName);
        params.putString("fb_content_id", mChannel);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", mProductName);
        eventValue.put("af_content_id", mChannel);
        Bundle mFireBundle = new Bundle();
        mFireBundle.putString("fire_content_type", mProductName);
        mFireBundle.putString("fire_content_id", mChannel);
        AfFbEvent.doEvent("fb_initiated_checkout", "af_initiated_checkout", "fire_initiated_checkout", params, eventValue, mFireBundle);
    }

    class PayTypeAdapter extends BaseAdapter {

        private String[] payList;

        private PayTypeAdapter(String[] list) {
            payList = list;
        }

        @Override
        public int getCount() {
            return payList != null ? payList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return payList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!(convertView instanceof PayItemView)) {
                convertView = new PayItemView(LandPayActivity.this);
            }
            ((PayItemView) convertView).setData(payList[position]);
            return convertView;
        }
    }
}
