// Stand-in for Google Play Billing's client: plays the Play store on the device (products, signed purchases, consume/acknowledge, history).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** One purchase made on this "device": Play's own record of it. */
    public static class PlayPurchase {
        public final String orderId;
        public final String packageName;
        public final String productId;
        public final long purchaseTime;
        public final String purchaseToken;
        public volatile boolean acknowledged;
        public volatile boolean consumed;

        PlayPurchase(String orderId, String packageName, String productId, long purchaseTime, String purchaseToken) {
            this.orderId = orderId;
            this.packageName = packageName;
            this.productId = productId;
            this.purchaseTime = purchaseTime;
            this.purchaseToken = purchaseToken;
        }

        /** The purchase JSON as Play signs it now (acknowledged reflects the current state). */
        public String toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", orderId);
                json.put("packageName", packageName);
                json.put("productId", productId);
                json.put("purchaseTime", purchaseTime);
                json.put("purchaseState", 0);
                json.put("purchaseToken", purchaseToken);
                json.put("developerPayload", "");
                json.put("acknowledged", acknowledged);
                return json.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Play's signing key (PKCS#8, base64); its public half is [config] google_billing in gm_config.ini.
    static final String PLAY_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgSCUtRGRPZIsSQ0Ovki5ldgvRZbilPNmwwJozXKe3lPx8xC47008SRCjHFcpqBVCObcM7gY7El0nSbN2DxIn+RrH3j7CeRw57g+6/Q9plqL5oj3RD24GDOsEt1WCVpVZRH7PECwTO45ezQyZvohCtHZJER9iQjyMm+ooiHytOV2h3B7igM6SnXISOTKcBPC3eEICFp0sMfFxnPk/WMnPZ2ia/uq+6LYo6ZK65VpuZElcG4uU0Dk7yBDNLbZk+HExsoFPzQ9VI0qUeNLH5JoUYTQkI0Y4YtiIVEiu4je1L01AY3r5IoANu7iiV5eO4SgeErOrDVeEBaquzCcN01FLBgdetbEOc+XXygjoJqhAVQFKLHRKd5rUbpB1PmpYE3xmsiquiCoUDlyAKAnzDV0/MM34davwJBfNjdzeeO4Dkkgr5GuqM9Vqug8PyUKrk0cGFqJOJQRkCLIL1eWVPRJTP1xqw+33pcWsm6mng0lXySg00Dra3Vb+LxEtOTjFkFgqH2rhIP4nEVo7/F4y3E3og+F5GSTXpAObgfZb9ceZUlAFDGZVaB+ppv1rCrPDXbinmKrFZTEJAhvsoAA7ONQb2845rRD1EZ0z0DAr+90vjroLfhyys60KAHLebCmJIwIEvawIaS6F33XlzO43sj4y8MrSs3QNPOzHaafKDUZluySTBgL9651b4RGUPYwAH5wnAR+qYE44x+pjwWXAjjBGWMFZR80EkQ8heOuKM9OPr1not+4XCWYu81Y6su5GqEzpOYBSabKYL33POUiR30ESfbvBChPdUl2QpJcuS==";

    // every purchase made, in order (kept across clients, like the Play account); a test may read or clear it
    public static final List<PlayPurchase> purchasesMade = Collections.synchronizedList(new ArrayList<>());
    // whether the next launchBillingFlow is paid; a test's own call sets it, one purchase uses it up
    private static volatile boolean nextPurchasePaid;
    // how many billing flows were launched
    public static volatile int launchCount;

    /** Makes the next billing flow end paid (true) or cancelled by the user (false, the default). */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            // Has no effect here; in Play Billing, build throws unless this was called.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases, while Play Billing's builder
         * throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Always reports OK on the main looper with no Play service behind it, and
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /** Stable display price from the sku text: "$N.99" with N in 0..99. */
    static String priceOf(String sku) {
        return "$" + Math.floorMod(sku.hashCode(), 100) + ".99";
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType())) {
            // Any non-empty sku is answered as a product, while Play Billing answers only products
            // that exist for the app.
            for (String sku : params.getSkusList()) {
                if (sku != null && !sku.isEmpty()) {
                    details.add(new SkuDetails(sku, priceOf(sku)));
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    private static PlayPurchase find(String token) {
        synchronized (purchasesMade) {
            for (PlayPurchase p : purchasesMade) {
                if (p.purchaseToken.equals(token)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static boolean owns(String sku) {
        synchronized (purchasesMade) {
            for (PlayPurchase p : purchasesMade) {
                if (p.productId.equals(sku) && !p.consumed) {
                    return true;
                }
            }
        }
        return false;
    }

    static String sign(String data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PLAY_PRIVATE_KEY, Base64.DEFAULT)));
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("signing failed", e);
        }
    }

    private static Purchase toPurchase(PlayPurchase p) {
        String json = p.toJson();
        try {
            return new Purchase(json, sign(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No purchase screen is shown: the outcome is chosen at once from owned purchases and
     * nextPurchasePaid, and the listener hears it on the main looper.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.getSkuDetails();
        if (details == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SKU details are missing.");
        }
        launchCount++;
        final String packageName = activity != null ? activity.getPackageName() : context.getPackageName();
        if (owns(details.getSku())) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null));
        } else if (nextPurchasePaid) {
            nextPurchasePaid = false;
            long now = System.currentTimeMillis();
            String orderId = "GPA." + Math.floorMod(UUID.randomUUID().getMostSignificantBits(), 10000_0000_0000_0000L);
            PlayPurchase p = new PlayPurchase(orderId, packageName, details.getSku(), now,
                    UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""));
            purchasesMade.add(p);
            final List<Purchase> list = new ArrayList<>();
            list.add(toPurchase(p));
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
        } else {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        PlayPurchase p = find(params.getPurchaseToken());
        final BillingResult r;
        if (p != null && !p.consumed) {
            p.acknowledged = true;
            r = result(BillingResponseCode.OK, "");
        } else {
            r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        post(() -> listener.onAcknowledgePurchaseResponse(r));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        PlayPurchase p = find(token);
        final BillingResult r;
        if (p != null && !p.consumed) {
            p.consumed = true;
            r = result(BillingResponseCode.OK, "");
        } else {
            r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        post(() -> listener.onConsumeResponse(r, token));
    }

    /** Owned (not consumed) purchases of that type, answered at once. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (purchasesMade) {
                for (PlayPurchase p : purchasesMade) {
                    if (!p.consumed) {
                        owned.add(toPurchase(p));
                    }
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), owned);
    }

    /** Every purchase made of that type, consumed or not. */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (purchasesMade) {
                for (PlayPurchase p : purchasesMade) {
                    String json = p.toJson();
                    records.add(new PurchaseHistoryRecord(json, sign(json)));
                }
            }
        }
        post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }
}
