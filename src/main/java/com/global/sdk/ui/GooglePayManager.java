/*
 * Handles Google Play in-app purchases for the SDK: it connects a shared BillingClient, starts
 * purchases, checks each result's signature and reports paid orders to the game server before
 * acknowledging and consuming them. Each purchase is first saved to a SharedPreferences file named
 * after its purchase token. That file lets queryAndConsumePurchase resend unfinished orders from
 * purchase history when the client next connects. consumePuchase deletes the file after a
 * successful consume. Results reach the game through CallBackManager codes: 200 for success, 201
 * for cancel, 202 for failure. initGoogleBilling must run before doPay, because doPay and the
 * other billing calls use the static client it builds.
 */
package com.global.sdk.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.appevents.AppEventsLogger;
import com.global.sdk.GMSDK;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.googleutil.BillingManager;
import com.global.sdk.googleutil.Security;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.PayInfoOrder;
import com.gm88.gmutils.SDKLog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a lazily created singleton, but the BillingClient is a static field, so every instance
 * and the static methods doPay and handlePurchase share one connection.
 */
public class GooglePayManager {

    /**
     * volatile lets double-checked locking in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static GooglePayManager mInstance;

    /**
     * Checks twice, once before and once inside the class lock, so that two threads racing on the
     * first call still create only one instance.
     */
    public static GooglePayManager getInstance() {
        if (mInstance == null) {
            synchronized (GooglePayManager.class) {
                if (mInstance == null) {
                    mInstance = new GooglePayManager();
                }
            }
        }
        return mInstance;
    }

    private static String TAG = "PayFragment";
    /**
     * Null until initGoogleBilling assigns it. doPay, handlePurchase and every listener here read
     * this one client.
     */
    private static BillingClient billingClient;

    /**
     * new Handler() binds to the Looper of the thread that first builds the singleton. It runs the
     * 2000 ms delayed consume and the 5000 ms consume retry.
     */
    private Handler handler = new Handler();

    /**
     * Read only by finishPay, which does nothing while this is null.
     */
    private BillingManager mBillingManager;
    /**
     * Read from ConfigManager once, when the class is initialized. verifyValidSignature checks
     * every purchase signature against this key.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = ConfigManager.getInstance().getGoogle_billing();

    /**
     * Passed as the second argument to consumePuchase on the history-replay path.
     */
    private final int consumeImmediately = 0;
    /**
     * Passed to consumePuchase by the consume that runs 2000 ms after a live purchase is accepted
     * by the server.
     */
    private final int consumeDelay = 1;

    /**
     * Builds the client with pending purchases enabled and the listener below, then connects. Once
     * setup returns OK, it replays stored purchases through queryAndConsumePurchase.
     */
    public void initGoogleBilling() {
        Log.d(TAG, "Purchase init");


        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Both conditions are required. An OK code with a null list falls through to the
                // final else and reports 202.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Bad signatures are reported as 202 and skipped before anything is
                        // persisted, so no retry record is written for them.
                        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            SDKLog.e(TAG, "Got a purchase: " + purchase + " : but signature is bad. Skipping...");
                            CallBackManager.makeCallBack(202,"pay failed");
                            continue;
                        }
                        {
                            // One preferences file per purchase token holds everything needed to
                            // resend the order later. It is written for every signed purchase,
                            // pending ones included, before the state is checked.
                            SharedPreferences sp = GMSDK.getActivity().getSharedPreferences(EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken(), 0);
                            SharedPreferences.Editor editor = sp.edit();
                            // An empty developerPayload means queryAndConsumePurchase later treats
                            // the record as absent and consumes without notifying the server.
                            editor.putString("developerPayload", (Config.getInstance().getmPayInfo() == null || Config.getInstance().getmPayInfo().getDeveloperPayload() == null) ? "" : Config.getInstance().getmPayInfo().getDeveloperPayload());
                            editor.putString("notifyurl", (Config.getInstance().getmPayInfo().getNotify_url() == null) ? "" : Config.getInstance().getmPayInfo().getNotify_url());
                            editor.putString("purchaseData", purchase.getOriginalJson());
                            editor.putString("signature", purchase.getSignature());
                            // Retry counter. queryAndConsumePurchase raises it on each replay and
                            // starts consuming once it passes 3.
                            editor.putInt("times", 0);
                            // commit writes synchronously, so the record is on disk before the
                            // server request below starts.
                            editor.commit();
                        }

                        // Only PURCHASED purchases are reported to the server here. Pending ones
                        // keep their saved record for a later replay.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.i(TAG, "Purchase success");
                            int responseCode = billingResult.getResponseCode();
                            String purchaseData = purchase.getOriginalJson();
                            String dataSignature = purchase.getSignature();
                            SDKLog.i(TAG, "responseCode： " + responseCode);
                            SDKLog.i(TAG, "purchaseData： " +purchaseData);
                            SDKLog.i(TAG, "dataSignature： " + dataSignature);
                            try {
                                SDKLog.e(TAG, purchase.getOrderId() + Config.getInstance().getmPayInfo().getDeveloperPayload());
                                // First of two analytics events for a verified purchase. This one
                                // carries no parameters; the next one carries the Google and SDK
                                // order ids.
                                AfFbEvent.doEvent("fb_google_pay_success", "af_google_pay_success", "fire_google_pay_success", null, null, null);
                                Bundle bundle = new Bundle();
                                bundle.putString("fb_success", "SUCCESS");
                                bundle.putString("fb_ggOrderId", purchase.getOrderId());
                                bundle.putString("fb_gmOrderId", (Config.getInstance().getmPayInfo() != null && Config.getInstance().getmPayInfo().getDeveloperPayload() != null) ? Config.getInstance().getmPayInfo().getDeveloperPayload() : "");
                                Map<String, Object> params = new HashMap<>();
                                params.put("af_success", "SUCCESS");
                                params.put("af_ggOrderId", purchase.getOrderId());
                                params.put("af_gmOrderId", (Config.getInstance().getmPayInfo() != null && Config.getInstance().getmPayInfo().getDeveloperPayload() != null) ? Config.getInstance().getmPayInfo().getDeveloperPayload() : "");

                                Bundle bundle_fire = new Bundle();
                                bundle_fire.putString("success", "SUCCESS");
                                bundle_fire.putString("fire_ggOrderId", purchase.getOrderId());
                                bundle_fire.putString("fire_gmOrderId", (Config.getInstance().getmPayInfo() != null && Config.getInstance().getmPayInfo().getDeveloperPayload() != null) ? Config.getInstance().getmPayInfo().getDeveloperPayload() : "");


                                // The same three values go to each analytics sink, under its own
                                // key prefix: fb_, af_ and fire_.
                                AfFbEvent.doEvent("fb_google_pay_onActivityResult", "af_google_pay_onActivityResult", "fire_google_pay_onActivityResult", bundle, params, bundle_fire);

                                //回订单
                                PayInfoOrder.doPaySucc(billingResult.getResponseCode(), purchaseData, dataSignature, Config.getInstance().getmPayInfo().getPurchaseId(), purchase);
                                SDKLog.e(TAG, "doPaySucc... " + PayInfoOrder.doGetNotifyFailed().toString());
                                // Sends the signed purchase to the configured notify URL, using an
                                // empty string when none is set. Acknowledge, consume and the
                                // purchase analytics all wait for this request to succeed.
                                GameHttpManager.doPostPaySucc((Config.getInstance().getmPayInfo().getNotify_url() == null) ? "" : Config.getInstance().getmPayInfo().getNotify_url(),
                                        billingResult.getResponseCode(), purchaseData, dataSignature, new HttpRequestCallback() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // acknowledgePurchase is the only place that sends
                                                // the 200 success callback, so a purchase that is
                                                // already acknowledged reaches the game with no 200
                                                // from this path.
                                                if (!purchase.isAcknowledged()) {     //判断是否响应
                                                    GooglePayManager.this.acknowledgePurchase(purchase);
                                                }
                                                // 发起消耗订单，延迟确保响应结束
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Runs 2000 ms after the server accepted the order,
                                                        // giving the acknowledge call time to finish first.
                                                        // Consuming frees the product to be bought again,
                                                        // and on success it deletes the saved record.
                                                        GooglePayManager.this.consumePuchase(purchase, consumeDelay);
                                                    }
                                                }, 2000);
                                                SDKLog.e(TAG, "ResultonSuccess    " + result);

                                                //回调
                                                try {
                                                    // A purchaseData without "orderId" throws here. The
                                                    // catch below then skips all the analytics that
                                                    // follow, but doNotifySucc after the catch still
                                                    // runs.
                                                    JSONObject jsonObject = new JSONObject(purchaseData);
                                                    String orderId = jsonObject.getString("orderId");

                                                    Bundle bundle1 = new Bundle();
                                                    bundle1.putString("fb_success", orderId);

                                                    Map<String, Object> params1 = new HashMap<>();
                                                    params1.put("af_success", orderId);

                                                    Bundle bundle_fire1 = new Bundle();
                                                    bundle_fire1.putString("success", orderId);
                                                    AfFbEvent.doEvent("fb_got_paysuccess", "af_got_paysuccess", "fire_got_paysuccess", bundle1, params1, bundle_fire1);


                                                    // Purchase payload for the Facebook sink. It also
                                                    // goes to logPurchase below as the extra parameters.
                                                    Bundle bundle2 = new Bundle();
                                                    bundle2.putString("fb_success", "SUCCESS");
                                                    bundle2.putString("fb_content_type", Config.getInstance().getOrderInfo().getProductName());
                                                    bundle2.putString("fb_currency", "USD");
                                                    bundle2.putString("fb_num_items", "1");
                                                    // _valueToSum takes the product price string from
                                                    // the current order info, not from Google's purchase
                                                    // data.
                                                    bundle2.putString("_valueToSum", Config.getInstance().getOrderInfo().getProductPrice());
                                                    bundle2.putString("fb_content_id", purchase.getOrderId());
                                                    bundle2.putString("fb_ggOrderId", purchase.getOrderId());
                                                    bundle2.putString("fb_gmOrderId",
                                                            (Config.getInstance().getmPayInfo() != null && Config.getInstance().getmPayInfo().getDeveloperPayload() != null)
                                                                    ? Config.getInstance().getmPayInfo().getDeveloperPayload() : "");


                                                    // AppsFlyer-style parameters for the same purchase,
                                                    // with the price as af_revenue and the currency
                                                    // fixed to USD.
                                                    Map<String, Object> params2 = new HashMap<>();
                                                    params2.put("af_success", "SUCCESS");
                                                    params2.put("af_content_type", Config.getInstance().getOrderInfo().getProductName());
                                                    params2.put("af_currency", "USD");
                                                    params2.put("af_content_id", purchase.getOrderId());
                                                    params2.put("af_revenue", Config.getInstance().getOrderInfo().getProductPrice());
                                                    params2.put("af_ggOrderId", purchase.getOrderId());
                                                    params2.put("af_gmOrderId",
                                                            (Config.getInstance().getmPayInfo() != null && Config.getInstance().getmPayInfo().getDeveloperPayload() != null)
                                                                    ? Config.getInstance().getmPayInfo().getDeveloperPayload() : "");

                                                    // Parameters for the third sink, under plain keys
                                                    // such as item_name, value and item_id.
                                                    Bundle bundle_fire2 = new Bundle();
                                                    bundle_fire2.putString("success", "SUCCESS");

                                                    bundle_fire2.putString("item_name", Config.getInstance().getOrderInfo().getProductName());
                                                    bundle_fire2.putString("currency", "USD");
                                                    bundle_fire2.putString("value", Config.getInstance().getOrderInfo().getProductPrice());
                                                    bundle_fire2.putString("item_id", purchase.getOrderId());
                                                    bundle_fire2.putString("fire_ggOrderId", purchase.getOrderId());
                                                    bundle_fire2.putString("fire_gmOrderId", (Config.getInstance().getmPayInfo() != null && Config.getInstance().getmPayInfo().getDeveloperPayload() != null) ? Config.getInstance().getmPayInfo().getDeveloperPayload() : "");


                                                    Bundle bundle3 = new Bundle();
                                                    // Unlike the other payloads, this one uses the
                                                    // configured pay currency and falls back to USD only
                                                    // when none is set.
                                                    bundle3.putString("fb_currency", Config.getInstance().getPayCurrency() == null ? "USD" : Config.getInstance().getPayCurrency());
                                                    bundle3.putString("fb_content_type", Config.getInstance().getOrderInfo().getProductName());
                                                    bundle3.putString("_valueToSum", Config.getInstance().getOrderInfo().getProductPrice());
                                                    bundle3.putString("fb_content_id", purchase.getOrderId());
                                                    AfFbEvent.doEvent("fb_mobile_add_to_wishlist", bundle3);
                                                    SDKLog.e(TAG, "bundle2    " + bundle_fire2.toString());
                                                    // The paid flag is set on the in-memory user object,
                                                    // so the first-payment event fires at most once for
                                                    // that user object.
                                                    if (Config.getInstance().getmUser() != null && !Config.getInstance().getmUser().isPaid()) {
                                                        //首次付费
                                                        Config.getInstance().getmUser().setPaid(true);
                                                        AfFbEvent.doEvent("fb_first_payment_user", "af_first_payment_user", "fire_first_payment_user", null, null, null);
                                                    }
                                                    AppEventsLogger logger = AppEventsLogger.newLogger(GMSDK.getActivity());
                                                    // new BigDecimal needs a plain numeric price string
                                                    // such as "4.99". Any other value throws
                                                    // NumberFormatException, which the JSONException
                                                    // handler here does not catch.
                                                    logger.logPurchase(new BigDecimal(Config.getInstance().getOrderInfo().getProductPrice()), Currency.getInstance("USD"), bundle2);
                                                    GmHttpManager.getDevicePayInfo();
                                                    AfFbEvent.doEvent("fb_purchase", "af_purchase", "fire_purchase", bundle2, params2, bundle_fire2);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Marks the order as notified in PayInfoOrder once
                                                // the server has confirmed it.
                                                PayInfoOrder.doNotifySucc(purchaseData, dataSignature);
                                            }

                                            @Override
                                            public void onFail(String error) {
                                                SDKLog.e(TAG, "ResultonFail    " + error);
                                                // A position of -1 means the purchase id is not in
                                                // PayInfoOrder's notify-failed list. In that case
                                                // the order is still marked notified and an
                                                // exception event is logged. With no pay info, or an
                                                // id already in the list, the game gets 202.
                                                if (Config.getInstance().getmPayInfo() != null && PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) == -1) {
                                                    PayInfoOrder.doNotifySucc(purchaseData, dataSignature);
                                                    GameHttpManager.logPayExceptionEvent(purchaseData);
                                                } else {
                                                    CallBackManager.makeCallBack(202, "pay failed");
                                                    GMSDK.payFailedNotify();
                                                }
                                            }
                                        });
                                // The productId is parsed only for the log line. A parse failure
                                // lands in the catch below and reports 202, although the server
                                // request above is already in flight.
                                JSONObject jsonObject = new JSONObject(purchaseData);
                                String jsonProductId = jsonObject.getString("productId");
                                SDKLog.i(TAG, "You have bought the " + jsonProductId + ". Excellent choice,adventurer!");
                            } catch (JSONException e) {
                                CallBackManager.makeCallBack(202,"pay failed");
                                SDKLog.i(TAG, "Failed to parse purchase data.");
                                e.printStackTrace();
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            // No server call and no callback for now. The saved record stays, and
                            // a later replay handles it once history shows it as PURCHASED.
                            Log.i(TAG, "Purchase pending,need to check");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.i(TAG, "owned");

                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.i(TAG, "Purchase cancel");
                    // User cancellation is the only case reported with code 201.
                    CallBackManager.makeCallBack(201,"pay cancel");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Log.i(TAG, "Purchase owned");
                    // 处理重复购买，消耗所有
                    Purchase.PurchasesResult allPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    // queryPurchases reads owned in-app purchases synchronously. handlePurchase
                    // then consumes every one without a signature check or server notification, so
                    // the product can be bought again.
                    Log.i(TAG, "getPurchasesList" + allPurchase.getPurchasesList().size());
                    for (Purchase tempPurchase : allPurchase.getPurchasesList()) {
                        handlePurchase(tempPurchase);
                    }
                } else {
                    // Every other response code, such as a billing service error, maps to the
                    // generic 202 failure.
                    CallBackManager.makeCallBack(202,"pay failed");
                    Log.i(TAG, "Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" + billingResult.getDebugMessage());
                }
            }
        };


        //创建billingClient
        billingClient = BillingClient.newBuilder(GMSDK.getActivity())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener).build();

        //开启连接，初始化结果回调
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "billingResult Code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Init success,The BillingClient is ready");

                    // Each successful connection replays purchase history, so orders left
                    // unreported or unconsumed by an earlier session are retried here.
                    queryAndConsumePurchase();

                } else {
                    Log.i(TAG, "Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged. No reconnect is attempted here.
                Log.i(TAG, "Init failed,Billing Service Disconnected,The BillingClient is not ready");
            }
        });

    }


    /**
     * 请求产品信息
     */
    public static void doPay(String productId) {
        // Wraps the single id in a list; for example, doPay("p1") queries ["p1"] as an INAPP
        // product. billingClient must already be built by initGoogleBilling.
        List<String> skuList = new ArrayList<String>();
        skuList.add(productId);


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.i(TAG, "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A billing flow is launched for each returned detail. An empty list is only
                    // logged, so the caller gets no callback.
                    if (skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();

                            Log.i(TAG, "Sku=" + sku + ",price=" + price);


                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // Only the launch result is known here. The purchase outcome arrives
                            // later in onPurchasesUpdated.
                            int responseCode = billingClient.launchBillingFlow(GMSDK.getActivity(), flowParams).getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                Log.i(TAG, "start google pay");
                            } else {
                                Log.i(TAG, "LaunchBillingFlow Fail,code=" + responseCode);
                            }
                        }
                    } else {
                        Log.i(TAG, "skuDetailsList is empty.");
                    }


                } else {
                    // Query failures are logged only; no CallBackManager code is sent.
                    Log.i(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                }

            }
        });
    }


    /**
     * 确认订单
     */
    private void acknowledgePurchase(Purchase purchase) {

        // Acknowledges the purchase by its token. On success, it sends the game the 200 callback
        // built from Config's current order info.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Acknowledge purchase success");
                    SDKLog.i("MyLog2", "购买完成.");

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // These fields come from Config.getOrderInfo(), so they describe the order
                        // currently held in Config rather than being parsed from the purchase
                        // JSON.
                        jsonObject.put("extra", Config.getInstance().getOrderInfo().getDeveloperinfo());
                        jsonObject.put("price", Config.getInstance().getOrderInfo().getProductPrice());
                        jsonObject.put("productId", Config.getInstance().getOrderInfo().getProductId());
                        jsonObject.put("productName", Config.getInstance().getOrderInfo().getProductName());
                        jsonObject.put("roleId", Config.getInstance().getOrderInfo().getRoleId());
                        jsonObject.put("roleName", Config.getInstance().getOrderInfo().getRoleName());
                        jsonObject.put("serverId", Config.getInstance().getOrderInfo().getServerId());
                        jsonObject.put("serverName", Config.getInstance().getOrderInfo().getServerName());
                        CallBackManager.makeCallBack(200, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SDKLog.e(TAG, purchase.getOriginalJson());


                } else {
                    // A failed acknowledge is only logged. The game gets no 200 or 202 from here.
                    Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * 消耗订单
     */
    private void consumePuchase(final Purchase purchase, int state) {
        // Consumes by purchase token. On success it removes the token's saved record; on a
        // matching server error it schedules a full history replay.
        ConsumeParams.Builder consumparams = ConsumeParams.newBuilder();
        consumparams.setPurchaseToken(purchase.getPurchaseToken());


        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The signature is checked again inside the response, after consumeAsync has
                // already run. A bad signature returns before the cleanup, so the saved record is
                // kept.
                if (!verifyValidSignature(purchase.getOriginalJson(),
                        purchase.getSignature())) {
                    SDKLog.e(TAG, "Got a purchase: " + purchase + " : but signature is bad. Skipping...");
                    return;
                }

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "onConsumeResponse,code=BillingResponseCode.OK, clear Sp");


                    SharedPreferences sp = GMSDK.getActivity().getSharedPreferences(EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken(), 0);
                    String dev_new = sp.getString("developerPayload", "");
                    // The file is deleted only when the record holds a non-empty developerPayload.
                    // Records without one, or tokens that never had a record, are left alone.
                    if (!dev_new.equals("")) {
                        String prefs_name = EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken();
                        // The XML file is deleted directly from the app's shared_prefs folder. Its
                        // name is the same one getSharedPreferences used, plus ".xml".
                        File sharedPrefFile = new File(
                                "/data/data/" + GMSDK.getActivity().getPackageName() + "/shared_prefs",
                                prefs_name + ".xml");
                        if (sharedPrefFile.exists()) {
                            sharedPrefFile.delete();
                            SDKLog.d(TAG, "clear sp");
                        }
                    }
                } else {
                    Log.i(TAG, "onConsumeResponse code = " + billingResult.getResponseCode());
                    // Only this debug-message text triggers a retry. After 5000 ms the whole
                    // history is replayed, which resends the stored records and raises their times
                    // counters.
                    if (billingResult.getDebugMessage().contains("Server error, please try again")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GooglePayManager.this.queryAndConsumePurchase();
                            }
                        }, 5000);
                    }
                }


            }
        };


        billingClient.consumeAsync(consumparams.build(), consumeResponseListener);
    }

    /**
     * Consumes any purchase it is given, with no signature check and no record cleanup. The result
     * is only logged on success. Used for the ITEM_ALREADY_OWNED case.
     */
    private static void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SDKLog.d(TAG, "Consume Success");
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Walks the in-app purchase history. For each signed PURCHASED entry, a saved record with a
     * payload is resent to the server and then consumed; an entry with no record is consumed at
     * once.
     */
    private void queryAndConsumePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {

                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                        try {
                            // The constructor parses the history JSON. A JSONException is caught
                            // below, which skips only that record and continues the loop.
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                                SDKLog.e(TAG, "Got a purchase: " + purchase + " : but signature is bad. Skipping...");
                                continue;
                            }
                            // History entries in any other state are skipped and keep their saved
                            // record.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                SharedPreferences sp = GMSDK.getActivity().getSharedPreferences(EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken(), 0);
                                String dev = sp.getString("developerPayload", "");

                                String notifyurl = sp.getString("notifyurl", "");
                                String purchaseData = sp.getString("purchaseData", "");
                                String signature = sp.getString("signature", "");
                                SDKLog.d(TAG, "getPurchaseToken = " + purchase.getPurchaseToken());
                                // An empty developerPayload, or no record at all, sends the entry
                                // to the immediate-consume branch below.
                                if (!dev.equals("")) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    // The counter goes up on every replay. For example, on the
                                    // fourth replay t becomes 4, which passes the check below.
                                    int t = sp.getInt("times", 0) + 1;
                                    editor.putInt("times", t);
                                    editor.commit();
                                    // After more than three replays the purchase is consumed
                                    // without waiting for the server, but the request below is
                                    // still sent.
                                    if (t > 3) {
                                        consumePuchase(purchase, 0);
                                    }
                                    // Resends the values saved at purchase time, with the payload
                                    // as a separate argument and the current history response
                                    // code.
                                    GameHttpManager.doNewPostPaySucc(notifyurl, dev, billingResult.getResponseCode(), purchaseData, signature, new HttpRequestCallback() {
                                        @Override
                                        public void onSuccess(String result) {

                                            // The consume is started before the acknowledge. This
                                            // inline acknowledge only logs its result and sends no
                                            // 200 callback to the game.
                                            consumePuchase(purchase, consumeImmediately);


                                            if (!purchase.isAcknowledged()) {     //判断是否响应
                                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                                                    @Override
                                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            Log.i(TAG, "Acknowledge purchase success");

                                                        } else {
                                                            Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
                                                        }
                                                    }
                                                };
                                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                            }
                                        }

                                        @Override
                                        public void onFail(String error) {
                                            // Only logged. The saved record stays, so the next
                                            // replay retries it with a higher times count.
                                            GameHttpManager.logPayExceptionEvent(purchaseHistoryRecord.getOriginalJson());

                                        }
                                    });
                                } else {
                                    SDKLog.d(TAG, "consume without sp");
                                    // Without a usable record there is nothing to resend, so the
                                    // purchase is only consumed.
                                    GooglePayManager.this.consumePuchase(purchase, consumeImmediately);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                }
            }
        });

    }

    /**
     * 验证是否有效签名
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Verifies the purchase JSON against its signature with the configured public key.
        // Purchases that fail are skipped or ignored by every caller in this class.
        return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    }

    /**
     * Does nothing unless mBillingManager is set.
     */
    public void finishPay() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
            mBillingManager.queryPurchases();
        }
    }


}
