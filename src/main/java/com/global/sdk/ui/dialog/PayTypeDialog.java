/*
 * Shows a payment-method picker and turns the chosen method into a server order, then hands off to
 * that channel's payment screen. The dialog reads the method codes from Config and the order
 * details from the payInfo JSON string. A list click runs requestMyPlatInfo, which asks the server
 * for the account's platform balance. With no balance, it goes straight to doPay. Otherwise it
 * either shows PlatForPayDialog or, for the esgpay wallet, compares the price with a lowest amount
 * first. doPay creates the order, saves the reply into Config through savePayInfo, and starts the
 * channel-specific flow.
 */
package com.global.sdk.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.global.sdk.ui.GooglePayManager;
import com.global.sdk.ui.WebViewActivity;
import com.global.sdk.util.PayPalUtil;
import com.global.sdk.util.StringUtils;
import com.global.sdk.views.PayItemView;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Full class name, used as the log tag in every SDKLog and Log call here.
     */
    private static final String TAG = PayTypeDialog.class.getName();
    /**
     * Context given to the constructor; later used to inflate the layout, read strings and start
     * child dialogs or activities.
     */
    private Context mContext;
    private LinearLayout mGooglePay;
    private LinearLayout mMyCardPay;
    private LinearLayout mPaypal;
    private LinearLayout mESgame;
    private LinearLayout mMolPay;
    private LinearLayout mCodaPay;
    /**
     * Raw JSON order description. The methods here read it by key: productName, productId, price,
     * extra, roleid, serverid, and the optional notifyUrl and fromNoLimitPay.
     */
    private String mPayInfo;
    private View mVYouhui;
    private TextView mTvDuosong;
    private ListView mLvPaytypeList;
    private PayTypeAdapter mPayTypeAdapter;
    private TextView tvAccountBalance;
    private LinearLayout llPayBalance;
    /**
     * Comma-separated method codes, copied from Config in the constructor and then edited in
     * initView. The item-click handler re-splits this same string to map a row position to a code,
     * so it must not change after the adapter is built.
     */
    String payTypes;

    /**
     * Only stores its arguments; views are built in onCreate via initView, so payTypes holds the
     * Config value as it was when the dialog was constructed.
     */
    public PayTypeDialog(Context context, String payInfo) {
        super(context, R.style.gm_dialog);
        mContext = context;
        mPayInfo = payInfo;
        payTypes = Config.getInstance().getmPayment();
    }

    /**
     * Window setup must happen before initView calls setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title and full-screen flags are applied only on API 24 and above; older devices
        // keep the gm_dialog style's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Touches outside the dialog do not dismiss it, so the user leaves only through a chosen
        // method or the back key.
        this.setCanceledOnTouchOutside(false);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    /**
     * Bound to the main looper, so doPay's failure callback can post its error here and have the
     * toast shown from the main thread whatever thread the callback runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 2 is handled; doPay's onFail is the sole sender, with the error text in
            // obj.
            switch (msg.what) {
                case 2:
                    String error = (String) msg.obj;
                    ToastHelper.toast(GMSDK.getActivity(), error);
                    break;
            }
        }
    };

    /**
     * Builds the method list from payTypes, fires a "method list loaded" analytics event and
     * asynchronously fetches the account balance to fill the balance row. If payTypes is empty, no
     * adapter or click listener is set and the list stays empty.
     */
    private void initView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.gm_paytype_dialog, null);


        mLvPaytypeList = inflate.findViewById(R.id.gm_paytype_list);
        SDKLog.e(TAG, Config.getInstance().getmPayment());
        if (!TextUtils.isEmpty(payTypes)) {
            SDKLog.e(TAG, payTypes);
            // Both stay "" when mPayInfo is not valid JSON or lacks a key. getString throws on the
            // first missing key, so a missing price also leaves fromNoLimitPay "".
            String payprices = "", fromNoLimitPay = "";
            try {
                JSONObject body = new JSONObject(mPayInfo);
                payprices = body.getString("price");
                fromNoLimitPay = body.getString("fromNoLimitPay");

            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
            // PayPal is dropped when the price is 0.99 or less. An unparsable or missing price
            // uses the 0 fallback and is dropped too. Example: "google,paypal" with price "0.99"
            // becomes "google,"; split(",") discards the trailing empty item, giving one row.
            if (payTypes.contains("paypal")) {
                if (StringUtils.toFloat(payprices, 0f) <= 0.99f) {
                    payTypes = payTypes.replace("paypal,", "").replace("paypal", "");
                }
            }

            // One esgpay entry becomes two rows, the card flow and the wallet flow. Example:
            // "google,esgpay" becomes "google,esgpay,esgpay_wallet".
            if (payTypes.contains("esgpay")) {
                payTypes = payTypes.replace("esgpay", "esgpay,esgpay_wallet");
            }
            // When fromNoLimitPay is "1", the google entry is removed the same way as paypal
            // above.
            if (StringUtils.isEquals(fromNoLimitPay, "1")) {
                payTypes = payTypes.replace("google,", "").replace("google", "");
            }


            mPayTypeAdapter = new PayTypeAdapter(payTypes.split(","));
            mLvPaytypeList.setAdapter(mPayTypeAdapter);
            mLvPaytypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Re-splitting the unchanged payTypes yields the same array the adapter was
                    // built from, so position indexes the same code the row displays.
                    String[] split = payTypes.split(",");
                    // Each case sets the display currency in Config and fires its analytics event
                    // before starting the flow. A code with no matching case does nothing.
                    switch (split[position]) {
                        case "google":
                            // Runs alongside doPay rather than before it; on success only the
                            // currency symbol from the purchase list is stored in Config, and a
                            // failure is just logged.
                            GMSDK.getPurchaseList(new GlobalCallback() {
                                @Override
                                public void onSuccess(String message) {
                                    try {
                                        JSONObject object = new JSONObject(message);
                                        String currency = object.getString("currency_symbol");

                                        Config.getInstance().setPayCurrency(currency);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    SDKLog.d(TAG, "doPurchaseListDone=" + msg);
                                }
                            });

                            AfFbEvent.doEvent("FB_SELECT_GOOGLE_PAYMENT",
                                    "AF_SELECT_GOOGLE_PAYMENT",
                                    "FIRE_SELECT_GOOGLE_PAYMENT",
                                    null,
                                    null,
                                    null);
                            // Google skips the balance check and creates the order directly, with
                            // an empty id.
                            doPay("google", mPayInfo, "");

                            break;
                        case "mycard":
                            Config.getInstance().setPayCurrency("TWD");
                            AfFbEvent.doEvent("fb_select_mycard_payment",
                                    "af_select_mycard_payment",
                                    "fire_select_mycard_payment",
                                    null,
                                    null,
                                    null);
                            // The two-argument form passes an empty id, which never matches the
                            // esgpay wallet check in requestMyPlatInfo.
                            requestMyPlatInfo("mycard", mPayInfo);
                            break;
                        case "esgpay":
                            Config.getInstance().setPayCurrency("VND");

                            AfFbEvent.doEvent("fb_select_esgCard_payment",
                                    "af_select_esgCard_payment",
                                    "fire_select_esgCard_payment",
                                    null,
                                    null,
                                    null);

                            AfFbEvent.doEvent("fb_select_esgame_payment",
                                    "af_select_esgame_payment",
                                    "fire_select_esgame_payment",
                                    null,
                                    null,
                                    null);
                            // The card and wallet rows both use channel "esgpay"; the id "1" here
                            // versus "0" for the wallet is what tells them apart in
                            // requestMyPlatInfo and doPay.
                            requestMyPlatInfo("esgpay", mPayInfo, "1");
                            break;

                        case "esgpay_wallet":

                            Config.getInstance().setPayCurrency("VND");
                            AfFbEvent.doEvent("fb_select_esgWallet_payment",
                                    "af_select_esgWallet_payment",
                                    "fire_select_esgWallet_payment",
                                    null,
                                    null,
                                    null);

                            AfFbEvent.doEvent("fb_select_esgame_payment",
                                    "af_select_esgame_payment",
                                    "fire_select_esgame_payment",
                                    null,
                                    null,
                                    null);
                            // id "0" marks the wallet flow; with a positive balance this takes the
                            // lowest-amount comparison in requestMyPlatInfo.
                            requestMyPlatInfo("esgpay", mPayInfo, "0");
                            break;
                        case "molpay":
                            Config.getInstance().setPayCurrency("USD");
                            AfFbEvent.doEvent("fb_select_Razer_payment",
                                    "af_select_Razer_payment",
                                    "fire_select_Razer_payment",
                                    null,
                                    null,
                                    null);
                            requestMyPlatInfo("molpay", mPayInfo);
                            break;
                        case "codapay":
                            Config.getInstance().setPayCurrency("IDR");
                            AfFbEvent.doEvent("fb_select_codapay_payment",
                                    "af_select_codapay_payment",
                                    "fire_select_codapay_payment",
                                    null,
                                    null,
                                    null);
                            requestMyPlatInfo("codapay", mPayInfo);
                            break;
                        case "paypal":
                            Config.getInstance().setPayCurrency("USD");
                            AfFbEvent.doEvent("fb_select_paypal_payment",
                                    "af_select_paypal_payment",
                                    "fire_select_paypal_payment",
                                    null,
                                    null,
                                    null);
                            requestMyPlatInfo("paypal", mPayInfo);
                            break;
                        // Appota creates no order here: it opens AppotaPayActivity on the SDK's
                        // activity, with no payInfo extra, and closes this dialog.
                        case "appota":
                            Intent intent = new Intent();
                            intent.setClass(GMSDK.getActivity(), AppotaPayActivity.class);
                            GMSDK.getActivity().startActivity(intent);
                            dismiss();
                            break;
                    }
                }
            });
        }


        // The balance views are looked up before setContentView and hidden or filled later by the
        // balance callback.
        tvAccountBalance = inflate.findViewById(R.id.tv_account_balance);
        llPayBalance = inflate.findViewById(R.id.ll_pay_type_balance);
        this.setContentView(inflate);

        AfFbEvent.doEvent("FB_SELECT_PAYMENT_METHOD_LOADED",
                "AF_SELECT_PAYMENT_METHOD_LOADED",
                "FIRE_SELECT_PAYMENT_METHOD_LOADED",
                null,
                null,
                null);

        // This balance query only decorates the dialog. The row is shown when promote coins parse
        // above 0 and hidden otherwise. A null result leaves the row as the layout declares it.
        GmHttpManager.getAccountPlatBalance(new HttpRequestCallback() {
            @Override
            public void onSuccessObj(Object obj) {
                super.onSuccessObj(obj);
                AccountPlatBalanceInfo balanceInfo = (AccountPlatBalanceInfo) obj;
                if (balanceInfo != null) {

                    // A non-numeric promote-coins value falls back to 0 and hides the row.
                    float balance = StringUtils.toFloat(balanceInfo.getPromote_coins(), 0f);

                    if (balance > 0) {
                        llPayBalance.setVisibility(View.VISIBLE);
                        String balanceLabel = mContext.getString(R.string.gm_plat_pay_blance_account);

                        // The server-formatted balance text is wrapped in a font color tag so
                        // Html.fromHtml renders it colored after the plain label.
                        String coloredBalance = "<font color='#FF9F00'>" + balanceInfo.getPromote_coins_text() + "</font>";

                        String text = balanceLabel + coloredBalance;
                        tvAccountBalance.setText(Html.fromHtml(text));
                    } else {
                        tvAccountBalance.setText("");
                        llPayBalance.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Scans the discount list in Config's setting and returns the info of the first entry whose
     * payment code matches. Returns "" when the setting, its discount list or paymentCode is null,
     * or when nothing matches.
     */
    private String getDiscountPay(String paymentCode) {
        if (Config.getInstance().getSetting() != null && Config.getInstance().getSetting().getDiscount_pay() != null && paymentCode != null) {
            for (int i = 0; i < Config.getInstance().getSetting().getDiscount_pay().size(); i++) {
                if (paymentCode.equals(Config.getInstance().getSetting().getDiscount_pay().get(i).getPayment_code())) {
                    return Config.getInstance().getSetting().getDiscount_pay().get(i).getInfo();
                }
            }
        }
        return "";
    }

    /**
     * Click handler for the fixed per-method views identified by id. Unlike the list handler, it
     * sets no currency in Config, and every non-google branch uses the empty-id form of
     * requestMyPlatInfo. An id not listed is ignored.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.paytype_google) {
            AfFbEvent.doEvent("FB_SELECT_GOOGLE_PAYMENT",
                    "AF_SELECT_GOOGLE_PAYMENT",
                    "FIRE_SELECT_GOOGLE_PAYMENT",
                    null,
                    null,
                    null);
            doPay("google", mPayInfo, "");

        } else if (i == R.id.paytype_mycard) {
            AfFbEvent.doEvent("fb_select_mycard_payment",
                    "af_select_mycard_payment",
                    "fire_select_mycard_payment",
                    null,
                    null,
                    null);
            requestMyPlatInfo("mycard", mPayInfo);

        } else if (i == R.id.paytype_paypal) {
            AfFbEvent.doEvent("fb_select_paypal_payment",
                    "af_select_paypal_payment",
                    "fire_select_paypal_payment",
                    null,
                    null,
                    null);
            requestMyPlatInfo("paypal", mPayInfo);

        } else if (i == R.id.paytype_esgame) {
            AfFbEvent.doEvent("fb_select_esg_payment",
                    "af_select_esg_payment",
                    "fire_select_esg_payment",
                    null,
                    null,
                    null);
            // With an empty id, esgpay here never takes the wallet lowest-amount path; a positive
            // balance leads to PlatForPayDialog with zero amounts.
            requestMyPlatInfo("esgpay", mPayInfo);

        } else if (i == R.id.paytype_razer_gold) {
            AfFbEvent.doEvent("fb_select_Razer_payment",
                    "af_select_Razer_payment",
                    "fire_select_Razer_payment",
                    null,
                    null,
                    null);
            requestMyPlatInfo("molpay", mPayInfo);

        } else if (i == R.id.paytype_codapay) {
            AfFbEvent.doEvent("fb_select_codapay_payment",
                    "af_select_codapay_payment",
                    "fire_select_codapay_payment",
                    null,
                    null,
                    null);
            requestMyPlatInfo("codapay", mPayInfo);

        }
    }


    /**
     * Convenience form that passes an empty id.
     */
    private void requestMyPlatInfo(String type, String payInfo) {
        requestMyPlatInfo(type, payInfo, "");
    }

    /**
     * Chooses between paying directly and offering the platform balance first. It parses the order
     * fields from payInfo, then sends them with the channel type to the balance endpoint. The
     * callback decides: null info or a balance of 0 or less calls doPay at once. A positive
     * balance shows PlatForPayDialog, except for esgpay with id "0", which first compares the VND
     * price with the server's lowest amount.
     */
    private void requestMyPlatInfo(String type, String payInfo, String id) {
        showLoading();
        JSONObject body = null;
        // Defaults used when a key is missing: a getString or getLong failure stops parsing, so
        // every key after the failing one keeps its default.
        String productName = "", price = "", extra = "", productId = "", fromNoLimitPay = "";
        long roleId = 0;
        int serverId = 0;
        try {
            body = new JSONObject(payInfo);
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

        // Fields that failed to parse keep their defaults; the request is sent anyway
        showLoading();
        // Copies into effectively-final locals so the nested anonymous callbacks can read them.
        String finalProductId = productId;
        String finalFromNoLimitPay = fromNoLimitPay;
        String finalPrice = price;
        GmHttpManager.getAccountPlatBalance(type,
                productName,
                productName,
                price,
                extra,
                roleId,
                serverId,
                new HttpRequestCallback() {
                    @Override
                    public void onSuccessObj(Object obj) {
                        super.onSuccessObj(obj);
                        // Loading is cleared before branching, so the nested lookups below run
                        // without a loading indicator.
                        dismissLoading();
                        AccountPlatBalanceInfo balanceInfo = (AccountPlatBalanceInfo) obj;
                        if (balanceInfo != null) {
                            float balance = StringUtils.toFloat(balanceInfo.getPromote_coins(), 0f);
                            if (balance > 0) {
                                // Only the esgpay wallet (id "0") with a positive balance is
                                // compared against a lowest amount; every other channel with a
                                // balance gets PlatForPayDialog with amount 0, empty remark and
                                // price 0.
                                if (StringUtils.isEquals(type, "esgpay") && StringUtils.isEquals(id, "0")) {
                                    // Normal products take their VND price from the vi-VN purchase
                                    // list; products marked fromNoLimitPay "1" instead convert the
                                    // price through getPriceSwitch below.
                                    if (!StringUtils.isEquals(finalFromNoLimitPay, "1")) {
                                        GameHttpManager.getPurchaseList("vi-VN", new HttpRequestCallback() {
                                            @Override
                                            public void onSuccessObj(Object obj) {
                                                PListBean viList = (PListBean) obj;
                                                // The fetched vi-VN list is cached in Config as a
                                                // side effect before it is searched.
                                                Config.getInstance().setmPListViBean(viList);
                                                // Finds the entry whose employID equals the order's
                                                // productId and stops at the first match. If none
                                                // matches, no payment or dialog follows.
                                                for (PListBean.PurchaselistBean purchase : viList.getPurchaselist()) {
                                                    if (StringUtils.isEquals(purchase.getEmployID(), finalProductId)) {
                                                        try {
                                                            // vndPrice is the numeric part of the listed price
                                                            // text as parsed by StringUtils. It is compared with
                                                            // the server "amount" below.
                                                            long vndPrice = StringUtils.toLong(StringUtils.getNumbers(purchase.getPrice()));
                                                            GameHttpManager.getLowestAmount("esgpay", new HttpRequestCallback() {
                                                                @Override
                                                                public void onSuccess(String response) {
                                                                    try {
                                                                        JSONObject lowestReply = new JSONObject(response);
                                                                        String lowest_remark = "", amount_str = "";
                                                                        if (lowestReply.has("amount")) {
                                                                            amount_str = lowestReply.getString("amount");
                                                                        }
                                                                        if (lowestReply.has("lowest_remark")) {
                                                                            lowest_remark = lowestReply.getString("lowest_remark");
                                                                        }
                                                                        long amount = StringUtils.toLong(amount_str);
                                                                        // Pays directly only when the listed price text
                                                                        // contains "VND" and its number is at most the
                                                                        // lowest amount. Example: vndPrice 20000 and amount
                                                                        // 50000 calls doPay; vndPrice 100000 with the same
                                                                        // amount opens PlatForPayDialog. A missing amount
                                                                        // becomes 0 after toLong, so any positive price
                                                                        // opens the dialog.
                                                                        if (purchase.getPrice().contains("VND") && vndPrice <= amount) {
                                                                            doPay(type, payInfo, id);
                                                                        } else {
                                                                            // PlatForPayDialog receives the balance info, the
                                                                            // lowest amount, its remark and the compared price.
                                                                            PlatForPayDialog platForPayDialog = new PlatForPayDialog(mContext, payInfo, type, id, balanceInfo, amount, lowest_remark, vndPrice);
                                                                            platForPayDialog.show();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    }
                                                }

                                            }
                                        });
                                    } else {

                                        // Asks the server to express finalPrice in vi-VN; its
                                        // price_text is reduced to digits and then run through the
                                        // same lowest-amount rule as above.
                                        GameHttpManager.getPriceSwitch(finalPrice, "vi-VN", new HttpRequestCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    // This local price shadows the outer parsed price;
                                                    // only the converted text is used from here on.
                                                    String price = object.getString("price_text");
                                                    long vndPrice = StringUtils.toLong(StringUtils.getNumbers(price));
                                                    GameHttpManager.getLowestAmount("esgpay", new HttpRequestCallback() {
                                                        @Override
                                                        public void onSuccess(String response) {
                                                            try {
                                                                JSONObject lowestReply = new JSONObject(response);
                                                                String lowest_remark = "", amount_str = "";
                                                                if (lowestReply.has("amount")) {
                                                                    amount_str = lowestReply.getString("amount");
                                                                }
                                                                if (lowestReply.has("lowest_remark")) {
                                                                    lowest_remark = lowestReply.getString("lowest_remark");
                                                                }
                                                                long amount = StringUtils.toLong(amount_str);
                                                                // Unlike the purchase-list path, there is no "VND"
                                                                // check here; only the numeric comparison decides.
                                                                if (vndPrice <= amount) {
                                                                    doPay(type, payInfo, id);
                                                                } else {
                                                                    PlatForPayDialog platForPayDialog = new PlatForPayDialog(mContext, payInfo, type, id, balanceInfo, amount, lowest_remark, vndPrice);
                                                                    platForPayDialog.show();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                } else {
                                    // The zero amount, empty remark and zero price mark that no
                                    // lowest-amount comparison was made.
                                    PlatForPayDialog platForPayDialog = new PlatForPayDialog(mContext, payInfo, type, id, balanceInfo, 0, "", 0);
                                    platForPayDialog.show();

                                }
                            } else {
                                // A zero or negative balance has nothing to offer, so the order is
                                // created directly.
                                doPay(type, payInfo, id);

                            }
                        } else {
                            doPay(type, payInfo, id);

                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // A failed balance query hides the loading state and shows the error. No
                        // payment is started.
                        dismissLoading();
                        ToastHelper.toast(GMSDK.getActivity(), error);
                    }
                });

    }

    /**
     * Every required key is read with getString, so payInfo missing any of productName, productId,
     * price, roleid, serverid or extra throws before an order is created. In that case the user is
     * told the order failed. notifyUrl is optional.
     */
    private void doPay(String payType, String payInfo, String id) {


        // Creates the server order for payType and launches the matching channel flow. The order
        // summary is stored in Config before the request, so savePayInfo can later update its
        // productId.
        SDKLog.d(TAG, "doPay" + payInfo);
        JSONObject body = null;
        try {
            body = new JSONObject(payInfo);

            final String productName = body.getString("productName");
            final String productId = body.getString("productId");
            final String price = body.getString("price");
            final String roleId = body.getString("roleid");
            final String serverId = body.getString("serverid");
            final String developerinfo = body.getString("extra");
            // Stays "" when payInfo has no notifyUrl key; it is passed to doCreatOrder as is.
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
            // Must be set before doCreatOrder replies: savePayInfo calls getOrderInfo() and writes
            // into this object.
            Config.getInstance().setOrderInfo(orderInfoBean);


            // The id argument carries the esgpay card or wallet marker ("1" or "0"), or "" from
            // the other paths.
            GameHttpManager.doCreatOrder(this.mContext, payType, id, notifyUrl, productName, price, productId, developerinfo, roleId, serverId, new HttpRequestCallback() {


                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        SDKLog.e(TAG, "doCreatOrder.." + responseObj.toString());
                        // Dispatches on the channel. Every branch dismisses the dialog after a
                        // handled reply. A JSONException from reading channel_order_info or
                        // pay_url, where not caught inside the branch, shows the order-failed
                        // toast and leaves the dialog open.
                        if (payType.equals("mycard")) {
                            // MyCard reads AuthCode and FacReturnURL from channel_order_info. If
                            // either is missing, the error is only logged and the dialog still
                            // closes.
                            savePayInfo(response);
                            eventPurches(productName, "mycard");
                            try {
                                JSONObject channelOrderInfo = responseObj.getJSONObject("channel_order_info");
                                String authcode = channelOrderInfo.getString("AuthCode");
                                String facturl = channelOrderInfo.getString("FacReturnURL");
                                MyCardPay.getInstance().doMyCardPay(authcode, facturl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismiss();
                        } else if (payType.equals("google")) {

                            savePayInfo(response);
                            // For google, the analytics checkout event's content id is the order's
                            // extra value, whereas mycard sends the literal channel name.
                            eventPurches(productName, developerinfo);
                            // The Google flow is driven by the productId from payInfo, not the
                            // productId savePayInfo may have just stored.
                            doGooglePayNew(productId);
                            dismiss();
                        } else if (payType.equals("paypal")) {
                            savePayInfo(response);
                            try {
                                JSONObject resObj = new JSONObject(response);
                                // getString yields the text of the channel_order_info value, which
                                // Gson maps onto PayPalUpInfo for PayPalUtil.
                                String payUrlStr = resObj.getString("channel_order_info");
                                PayPalUtil.startPayPal(new Gson().fromJson(payUrlStr, PayPalUpInfo.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismiss();
                        } else if (payType.equals("esgpay")) {
                            SDKLog.e(TAG, "doCreatOrderesgpay.." + responseObj.toString());
                            String h5 = responseObj.getJSONObject("channel_order_info").getString("pay_url");
                            // esgpay is the only web flow that also forwards payInfo, the channel,
                            // a 0 and the card or wallet id to the web view. The other web
                            // branches pass only the URL.
                            WebViewActivity.startH5(mContext, h5, payInfo, payType, 0, id);
                            dismiss();

                        } else if (payType.equals("molpay")) {
                            SDKLog.e(TAG, "doCreatOrdermolpay.." + responseObj.toString());
                            String h5 = responseObj.getJSONObject("channel_order_info").getString("pay_url");
                            WebViewActivity.startH5(mContext, h5);
                            dismiss();
                        } else if (payType.equals("codapay")) {
                            SDKLog.e(TAG, "doCreatOrdercodapay.." + responseObj.toString());
                            String h5 = responseObj.getJSONObject("channel_order_info").getString("pay_url");
                            WebViewActivity.startH5(mContext, h5);
                            dismiss();
                        } else {
                            String h5 = responseObj.getJSONObject("channel_order_info").getString("pay_url");
                            WebViewActivity.startH5(mContext, h5);
                            dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.toast(GMSDK.getActivity(), mContext.getString(R.string.gm_order_creat_failed));
                    }
                }

                @Override
                public void onFail(String error) {
                    // The failure goes through mHandler with what 2 so its toast is posted on the
                    // main looper; the dialog stays open.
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
     * 准备支付的内容
     *
     * @param response
     */
    private void savePayInfo(String response) {
        // Copies the order reply into a new PayinfoBean in Config. Nothing is stored when
        // channel_order_info is absent. Each field is copied only if present, so absent ones stay
        // unset on the new bean. A JSONException is logged and leaves Config unchanged from that
        // point.
        try {
            JSONObject responseJson = new JSONObject(response);
            PayinfoBean payinfoBean = new PayinfoBean();
            if (responseJson.has("channel_order_info")) {
                if (responseJson.getJSONObject("channel_order_info").has("notify_url")) {
                    payinfoBean.setNotify_url(responseJson.getJSONObject("channel_order_info").getString("notify_url"));
                }
                if (responseJson.has("order_id")) {
                    payinfoBean.setOrderId(responseJson.getString("order_id"));
                }

                if (responseJson.getJSONObject("channel_order_info").has("productId")) {
                    payinfoBean.setPurchaseId(responseJson.getJSONObject("channel_order_info").getString("productId"));
                }

                if (responseJson.getJSONObject("channel_order_info").has("developerPayload")) {
                    payinfoBean.setDeveloperPayload(responseJson.getJSONObject("channel_order_info").getString("developerPayload"));
                }
                Config.getInstance().setmPayInfo(payinfoBean);

                // Overwrites the productId in the OrderInfoBean that doPay stored, so any later
                // reader of Config's order info sees the server's product id.
                if (responseJson.getJSONObject("channel_order_info").has("productId")) {
                    Config.getInstance().getOrderInfo().setProductId(responseJson.getJSONObject("channel_order_info").getString("productId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the Google purchase for the given SKU through GooglePayManager's static doPay.
     */
    private void doGooglePayNew(String skuId) {
        Log.d("测试", "新版Google支付, skuID +" + skuId);
        GooglePayManager.doPay(skuId);
    }

    /**
     * Starts GooglePayManager as an activity on the SDK's activity instead of calling its static
     * doPay.
     */
    private void doGooglePay() {

        Intent intent = new Intent(GMSDK.getActivity(), GooglePayManager.class);
        GMSDK.getActivity().startActivity(intent);

    }

    /**
     * Renders one PayItemView per method code; the item click listener, not the adapter, maps
     * positions back to codes.
     */
    class PayTypeAdapter extends BaseAdapter {

        /**
         * Method codes in display order; a null array makes getCount return 0.
         */
        private String[] payList;

        private PayTypeAdapter(String[] list) {
            payList = list;
        }

        @Override
        public int getCount() {
            if (payList != null) {
                return payList.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return payList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView only when it is a PayItemView; any other recycled view type makes
         * getView return null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new PayItemView(mContext);
            }
            PayItemView payItemView = null;
            if (convertView instanceof PayItemView) {
                payItemView = (PayItemView) convertView;
            }
            if (payItemView == null) {
                return null;
            }
            payItemView.setData(payList[position]);
            return convertView;
        }
    }

    /**
     * Sends one checkout-started event with the same product name and channel under three
     * parameter sets, each with its own key prefix.
     */
    private void eventPurches(String productName, String channel) {

        Bundle params = new Bundle();
        params.putString("fb_content_type", productName);
        params.putString("fb_content_id", channel);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", productName);
        eventValue.put("af_content_id", channel);

        Bundle fireParams = new Bundle();

        fireParams.putString("fire_content_type", productName);
        fireParams.putString("fire_content_id", channel);
        AfFbEvent.doEvent("fb_initiated_checkout", "af_initiated_checkout", "fire_initiated_checkout", params, eventValue, fireParams);

    }

    /**
     * Packs the given order fields under the keys this class reads from payInfo and opens a second
     * PayTypeDialog on the SDK's activity. If the JSON cannot be built, the exception is logged
     * and no dialog appears.
     */
    private void showPayDialog(final String productName,
                               final String price,
                               String roleId,
                               String serverId,
                               String developerinfo,
                               String notifyUrl) {

        JSONObject object = new JSONObject();
        try {
            object.put("productName", productName);
            object.put("price", price);
            object.put("roleid", roleId);
            object.put("serverid", serverId);
            object.put("extra", developerinfo);
            object.put("notifyUrl", notifyUrl);

            new PayTypeDialog(GMSDK.getActivity(), object.toString()).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
