/*
 * Fetches prices for the configured in-app product ids and answers the caller with either a JSON
 * text of ids and prices or an error message. doGetList reads the ids and reuses a connected
 * client when one is ready. Otherwise it builds a client on the current activity and queries once
 * setup succeeds. querySkuDetails turns the Play response into JSON. The client and its ready flag
 * are kept on the single instance for later calls, and a dropped connection clears the flag so the
 * next call connects again.
 */
package com.global.sdk.googleutil;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.global.sdk.GMSDK;
import com.global.sdk.listenner.GlobalCallback;
import com.global.sdk.util.ConfigManager;
import com.gm88.gmutils.SDKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Google Play for the details of the game's products (ids from [config] product_ids in
 * gm_config.ini, comma separated) and answers with
 * {"currency_symbol":"$","products":[{"productId":"…","price":"$4.99"},…]}.
 */
public class PurchaseList {
    private static final String TAG = "PurchaseList";

    /**
     * Being volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private volatile static PurchaseList mInstance;

    public static PurchaseList getInstance() {
        if (mInstance == null) {
            synchronized (PurchaseList.class) {
                if (mInstance == null) {
                    mInstance = new PurchaseList();
                }
            }
        }
        return mInstance;
    }

    private BillingClient billingClient;
    private boolean isReady;

    private PurchaseList() {
    }

    public void doGetList(final GlobalCallback callback) {
        final List<String> skuList = getProductIds();
        // With no ids the call fails before any billing work starts; a product_ids value that is
        // missing, or one such as " , " that has only blanks, gives an empty list.
        if (skuList.isEmpty()) {
            callback.onFailed("no product ids configured");
            return;
        }
        // Reuses the client from an earlier call only while its setup succeeded and no disconnect
        // has been reported since.
        if (billingClient != null && isReady) {
            querySkuDetails(skuList, callback);
            return;
        }
        Activity activity = GMSDK.getActivity();
        // Building a client needs an activity, so with none the caller gets onFailed at once.
        if (activity == null) {
            callback.onFailed("billing client not ready");
            return;
        }
        // 只查询商品信息，不会发起购买
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                SDKLog.d(TAG, "onPurchasesUpdated code=" + billingResult.getResponseCode());
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isReady = true;
                    // The query runs from inside the setup callback, so it only reaches a client
                    // that reported OK.
                    querySkuDetails(skuList, callback);
                } else {
                    isReady = false;
                    callback.onFailed("billing setup failed, code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                SDKLog.d(TAG, "Billing Service Disconnected");
                // Only the flag is cleared here. The next doGetList sees it false and builds a new
                // client instead of reusing this one.
                isReady = false;
            }
        });
    }

    private void querySkuDetails(List<String> skuList, final GlobalCallback callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only in-app products are asked for; ids that belong to subscriptions are not listed.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFailed("query sku details failed, code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    return;
                }
                // An OK response can still hold no details, for example when none of the ids are
                // known to Play; this is reported as a failure.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    callback.onFailed("skuDetailsList is empty");
                    return;
                }
                try {
                    JSONArray products = new JSONArray();
                    String currencySymbol = "";
                    for (SkuDetails skuDetails : skuDetailsList) {
                        JSONObject item = new JSONObject();
                        item.put("productId", skuDetails.getSku());
                        item.put("price", skuDetails.getPrice());
                        products.put(item);
                        // The symbol is taken from the first product that yields a non-empty one.
                        // Later products don't change it, so a list with mixed currencies reports
                        // that first symbol.
                        if (currencySymbol.isEmpty()) {
                            currencySymbol = currencySymbolOf(skuDetails.getPrice());
                        }
                    }
                    JSONObject result = new JSONObject();
                    result.put("currency_symbol", currencySymbol);
                    result.put("products", products);
                    callback.onSuccess(result.toString());
                } catch (JSONException e) {
                    callback.onFailed(e.getMessage());
                }
            }
        });
    }

    /**
     * The price text without its amount: "$4.99" gives "$", "NT$30" gives "NT$", "4,99 €" gives "€".
     */
    private static String currencySymbolOf(String price) {
        if (price == null) {
            return "";
        }
        // Removes digits, dots, commas and whitespace including the no-break space, and keeps
        // everything else. "US$ 1.99" loses the space, 1, ., 9 and 9 and gives "US$"; a price made
        // only of digits gives "".
        return price.replaceAll("[0-9.,\\s\\u00A0]", "");
    }

    private static List<String> getProductIds() {
        List<String> ids = new ArrayList<>();
        String value = ConfigManager.getInstance().getValue("config", "product_ids");
        // A missing key leaves value null and the list empty.
        if (value != null) {
            // Ids are trimmed and blanks are dropped, so "a, b,,c" gives [a, b, c]; duplicates are
            // kept.
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }
}
