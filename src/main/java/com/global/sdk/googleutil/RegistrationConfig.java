/*
 * Finds pre-registration rewards on the Play account, reports them to the game server and consumes
 * them. Both public entry points go through startConnection, which runs their work at once on a
 * ready client or after a new connection succeeds. queryRewards narrows the owned purchases down
 * to rewards by checking a per-token SharedPreferences file. checkRegistration consumes a reward
 * only after the server accepts it, while consumeRegistationPurchase consumes the one reward that
 * matches an order id. The client and its ready flag are kept on the single shared instance.
 */
package com.global.sdk.googleutil;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.global.sdk.GMSDK;
import com.global.sdk.base.EventInfo;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GameHttpManager;
import com.gm88.gmutils.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play pre-registration rewards: the reward shows up as an owned in-app purchase that was not
 * bought through the SDK's pay flow (that flow keeps a record per purchase token). Each reward is
 * reported to the server (book/create) and then consumed.
 */
public class RegistrationConfig {
    private static final String TAG = "RegistrationConfig";

    private volatile static RegistrationConfig mInstance;

    public static RegistrationConfig getInstance() {
        if (mInstance == null) {
            synchronized (RegistrationConfig.class) {
                if (mInstance == null) {
                    mInstance = new RegistrationConfig();
                }
            }
        }
        return mInstance;
    }

    private BillingClient billingClient;
    private boolean isReady;

    private RegistrationConfig() {
    }

    /**
     * Looks for owned pre-registration rewards and hands each to the server; when consume is true a
     * reward the server accepted is consumed right away.
     */
    public void checkRegistration(final boolean consume) {
        // The work runs either right away on the caller's thread, when a client is ready, or later
        // from the billing setup callback.
        startConnection(new Runnable() {
            @Override
            public void run() {
                for (final Purchase purchase : queryRewards()) {
                    final String productId = productIdOf(purchase);
                    SDKLog.d(TAG, "registration reward: " + productId + " orderId=" + purchase.getOrderId());
                    // Each reward is reported separately, and its consumption waits for that
                    // reward's own server success.
                    GameHttpManager.doBookCreate(productId, purchase.getPurchaseToken(), purchase.getOrderId(), new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            SDKLog.d(TAG, "doBookCreate success: " + productId);
                            // With consume false, an accepted reward stays owned and unrecorded,
                            // so the next check finds it and reports it again.
                            if (consume) {
                                consumePurchase(purchase);
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            // 服务器未接收，保留奖励，下次再检查
                            SDKLog.e(TAG, "doBookCreate failed: " + error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Consumes the owned reward whose Play order id is orderId.
     */
    public void consumeRegistationPurchase(final String orderId, final String developerPayload) {
        startConnection(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : queryRewards()) {
                    // A null orderId never matches, and only the first reward with that order id
                    // is consumed.
                    if (orderId != null && orderId.equals(purchase.getOrderId())) {
                        // developerPayload is only written to the log; it is not sent with the
                        // consume request.
                        SDKLog.d(TAG, "consume registration reward orderId=" + orderId + " developerPayload=" + developerPayload);
                        consumePurchase(purchase);
                        return;
                    }
                }
                SDKLog.e(TAG, "no registration reward with orderId=" + orderId);
            }
        });
    }

    private void startConnection(final Runnable onReady) {
        // Reuses the existing client only while its setup succeeded and no disconnect has come
        // since.
        if (billingClient != null && isReady) {
            onReady.run();
            return;
        }
        Activity activity = GMSDK.getActivity();
        // With no activity, neither kind of work runs and the caller gets no signal.
        if (activity == null) {
            SDKLog.e(TAG, "no activity, billing client not started");
            return;
        }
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
                    // The waiting work runs inside the setup callback, so its queries reach a
                    // connected client.
                    onReady.run();
                } else {
                    // On failure the pending work is dropped, not retried; a later call starts a
                    // new connection.
                    isReady = false;
                    SDKLog.e(TAG, "billing setup failed, code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next public call sees the flag false and builds a new client.
                isReady = false;
            }
        });
    }

    /**
     * Owned, purchased in-app items that the pay flow has no record of.
     */
    private List<Purchase> queryRewards() {
        List<Purchase> rewards = new ArrayList<>();
        // A synchronous read of owned in-app purchases. It needs a connected client, which is why
        // it is only called from the work passed to startConnection.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result == null || result.getPurchasesList() == null) {
            return rewards;
        }
        for (Purchase purchase : result.getPurchasesList()) {
            // Pending purchases are skipped here and counted on a later check, once they become
            // purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // One preferences file per purchase token, named by the prefix plus the token. This
            // needs GMSDK.getActivity() to be non-null at this point.
            SharedPreferences sp = GMSDK.getActivity().getSharedPreferences(EventInfo.SP_GOOGLE_PAY_LIST_INFO + purchase.getPurchaseToken(), 0);
            // A non-empty purchaseData means the pay flow stored this token, so the purchase is a
            // bought product, not a reward. An absent or empty entry marks it as a reward.
            if (!sp.getString("purchaseData", "").equals("")) {
                continue;
            }
            rewards.add(purchase);
        }
        return rewards;
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // The result is only logged. A failed consume leaves the item owned, so it shows
                // up again on the next check.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SDKLog.d(TAG, "registration reward consumed: " + purchaseToken);
                } else {
                    SDKLog.e(TAG, "consume failed, code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        });
    }

    private static String productIdOf(Purchase purchase) {
        try {
            // The product id comes from the purchase's own JSON. optString gives "" when the key
            // is missing, and unparsable JSON also gives "".
            return new JSONObject(purchase.getOriginalJson()).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }
}
