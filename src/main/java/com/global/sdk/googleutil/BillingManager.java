/*
 * Wraps one Play Billing client whose live purchase updates and on-demand purchase queries both go
 * to the listener passed to the constructor. The constructor starts the connection at once, and
 * the setup callbacks keep the last response code so callers can read whether the client is
 * usable. After destroy, queryPurchases returns without doing anything.
 */
package com.global.sdk.googleutil;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.gm88.gmutils.SDKLog;

/**
 * Older wrapper around a BillingClient: connects it, remembers the setup result and hands the
 * owned in-app purchases to the purchases listener.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";

    private BillingClient mBillingClient;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    /**
     * Starts at SERVICE_DISCONNECTED because startConnection answers asynchronously. The field
     * only takes the real setup code when onBillingSetupFinished runs, so reading it right after
     * construction still gives SERVICE_DISCONNECTED.
     */
    private int mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public BillingManager(Context context, PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection resets the code; no reconnect is started here.
                mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    /**
     * Setup result of the client, SERVICE_DISCONNECTED before setup and after destroy.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void queryPurchases() {
        if (mBillingClient == null) {
            return;
        }
        // Reads the owned in-app purchases synchronously and passes them to the same listener that
        // receives live updates, so that listener handles both paths alike.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        SDKLog.d(TAG, "queryPurchases code=" + result.getBillingResult().getResponseCode());
        mPurchasesUpdatedListener.onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    public void destroy() {
        // With the reference gone, queryPurchases hits its null check and no longer reaches the
        // listener.
        mBillingClient = null;
        mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    }
}
