// Stand-in for the QooApp open SDK: the signed-in Qoo user, purchases (cancelled unless a test set the next one paid), restore and consume.
package com.qooapp.opensdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class QooAppOpenSDK {
    /** One Qoo purchase kept until consumed. */
    public static class QooPurchase {
        public final String purchaseId;
        public final String token;
        public final String productId;
        public final String cpOrderId;
        public final String extData;

        QooPurchase(String purchaseId, String token, String productId, String cpOrderId, String extData) {
            this.purchaseId = purchaseId;
            this.token = token;
            this.productId = productId;
            this.cpOrderId = cpOrderId;
            this.extData = extData;
        }
    }

    // the signed-in Qoo user (userId null = nobody signed in)
    public static volatile String userId;
    public static volatile String userName;
    public static volatile String avatar;
    public static volatile boolean anonymous;
    // the device's anonymous id, made on first anonymous sign-in and kept
    public static volatile String anonymousId;
    // paid purchases not yet consumed; a test may read or clear it
    public static final List<QooPurchase> purchases = Collections.synchronizedList(new ArrayList<>());
    // whether the next purchase is paid; a test's own call sets it, one purchase uses it up
    private static volatile boolean nextPurchasePaid;

    private static final QooAppOpenSDK instance = new QooAppOpenSDK();
    /** Signs in a (non-anonymous) Qoo user for the next initialize. */
    public static void signIn(String id, String name, String avatarUrl) {
        userId = id;
        userName = name;
        avatar = avatarUrl;
        anonymous = false;
    }

    /** Makes the next purchase end paid (true) or cancelled (false, the default). */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static QooAppOpenSDK getInstance() {
        return instance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers {"data":{"user_id","name","avatar","is_anonymous"}}; with nobody signed in, signs in the anonymous user. */
    public static void initialize(final QooAppCallback callback, Activity activity) {
        synchronized (QooAppOpenSDK.class) {
            if (userId == null) {
                if (anonymousId == null) {
                    anonymousId = "anon_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                }
                userId = anonymousId;
                userName = "Guest";
                avatar = "";
                anonymous = true;
            }
        }
        final String answer;
        try {
            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("name", userName);
            data.put("avatar", avatar == null ? "" : avatar);
            data.put("is_anonymous", anonymous);
            answer = new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            post(() -> callback.onError(e.toString()));
            return;
        }
        post(() -> callback.onSuccess(answer));
    }

    public void logout(final QooAppCallback callback, Activity activity) {
        userId = null;
        userName = null;
        avatar = null;
        anonymous = false;
        post(() -> callback.onSuccess("{\"data\":{}}"));
    }

    private static String sha1Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paid -> onComplete {"data":{"purchase_id","token","product_id"}} and the purchase is kept; otherwise onCancel. */
    public void purchase(final PaymentCallback callback, Activity activity, String productId, String cpOrderId, String extData) {
        if (!nextPurchasePaid) {
            post(callback::onCancel);
            return;
        }
        nextPurchasePaid = false;
        String purchaseId = "qoo_" + sha1Hex(productId + "|" + cpOrderId).substring(0, 16);
        String token = sha1Hex(purchaseId + "|" + userId + "|" + extData + "|" + System.nanoTime());
        purchases.add(new QooPurchase(purchaseId, token, productId, cpOrderId, extData));
        final String answer;
        try {
            JSONObject data = new JSONObject();
            data.put("purchase_id", purchaseId);
            data.put("token", token);
            data.put("product_id", productId);
            answer = new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            post(() -> callback.onError(e.toString()));
            return;
        }
        post(() -> callback.onComplete(answer));
    }

    /** Answers {"data":[{"purchase_id","token","product_id"}, ...]} for the unconsumed purchases. */
    public void restorePurchases(final QooAppCallback callback) {
        final String answer;
        try {
            JSONArray list = new JSONArray();
            synchronized (purchases) {
                for (QooPurchase p : purchases) {
                    list.put(new JSONObject().put("purchase_id", p.purchaseId).put("token", p.token).put("product_id", p.productId));
                }
            }
            answer = new JSONObject().put("data", list).toString();
        } catch (JSONException e) {
            post(() -> callback.onError(e.toString()));
            return;
        }
        post(() -> callback.onSuccess(answer));
    }

    /** Removes the purchase with that id and token: onSuccess; unknown -> onError. */
    public void consume(final QooAppCallback callback, String purchaseId, String token) {
        QooPurchase found = null;
        synchronized (purchases) {
            for (QooPurchase p : purchases) {
                if (p.purchaseId.equals(purchaseId) && p.token.equals(token)) {
                    found = p;
                    break;
                }
            }
            if (found != null) {
                purchases.remove(found);
            }
        }
        if (found == null) {
            post(() -> callback.onError("{\"message\":\"purchase not found\"}"));
        } else {
            final String answer = "{\"data\":{\"purchase_id\":" + JSONObject.quote(purchaseId) + "}}";
            post(() -> callback.onSuccess(answer));
        }
    }

    public void closePaymentUI() {
    }
}
