/*
 * Keeps a queue of Google Play purchase notices the server has not yet confirmed, stored as one
 * JSON list in SharedPreferences. Each operation locks the class, reads the whole list, changes it
 * and writes it back, so concurrent calls do not lose each other's changes. A notice is identified
 * by purchase data and signature together; doNotifyFailed counts a failure and moves the notice to
 * the end so the others are retried first.
 */
package com.global.sdk.util;

import com.android.billingclient.api.Purchase;
import com.global.sdk.listenner.NotifyFaiedCallback;
import com.global.sdk.model.PayNotifyBean;
import com.gm88.gmutils.SDKLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌支付成功后待通知服务端的订单队列(本地保存), 通知失败时重试
 */
public class PayInfoOrder {
    private static final String TAG = "PayInfoOrder";
    private static final String SP_PAY_NOTIFY_LIST = "sp_pay_notify_list";
    // 重试次数上限
    private static final int MAX_FAILED_COUNT = 5;
    private static final Gson GSON = new Gson();

    /**
     * Records a paid purchase whose notice still has to reach the server.
     */
    public static void doPaySucc(int responseCode, String purchaseData, String dataSignature, String purchaseId, Purchase purchase) {
        synchronized (PayInfoOrder.class) {
            List<PayNotifyBean> list = readList();
            // Skips a purchase already queued with the same data and signature, so a repeated
            // success report leaves one entry.
            if (indexOf(list, purchaseData, dataSignature) == -1) {
                PayNotifyBean bean = new PayNotifyBean(responseCode, purchaseData, dataSignature, purchaseId);
                list.add(bean);
                saveList(list);
            }
        }
        SDKLog.d(TAG, "doPaySucc purchaseId=" + purchaseId
                + (purchase != null ? " orderId=" + purchase.getOrderId() : ""));
    }

    /**
     * The notices not yet delivered, oldest first (never null).
     */
    public static List<PayNotifyBean> doGetNotifyFailed() {
        synchronized (PayInfoOrder.class) {
            return readList();
        }
    }

    /**
     * The notice was delivered (or given up): removes it.
     */
    public static void doNotifySucc(String purchaseData, String dataSignature) {
        synchronized (PayInfoOrder.class) {
            List<PayNotifyBean> list = readList();
            int index;
            boolean changed = false;
            // Loops rather than removing once, so every entry with the same data and signature
            // goes.
            while ((index = indexOf(list, purchaseData, dataSignature)) != -1) {
                list.remove(index);
                changed = true;
            }
            if (changed) {
                saveList(list);
            }
        }
    }

    /**
     * Counts one more failed notice and puts it back at the end of the queue; at the limit
     * cb.enough() is called instead.
     */
    public static void doNotifyFailed(String purchaseData, String dataSignature, NotifyFaiedCallback cb) {
        boolean enough = false;
        synchronized (PayInfoOrder.class) {
            List<PayNotifyBean> list = readList();
            int index = indexOf(list, purchaseData, dataSignature);
            // An unknown purchase is ignored and the callback is not called.
            if (index == -1) {
                return;
            }
            PayNotifyBean bean = list.remove(index);
            bean.setFailedCount(bean.getFailedCount() + 1);
            SDKLog.d(TAG, "doNotifyFailed count=" + bean.getFailedCount() + " purchaseId=" + bean.getPurchaseId());
            // Re-added at the end: with queue A, B, C and a failure on A, the saved order becomes
            // B, C, A.
            list.add(bean);
            saveList(list);
            if (bean.getFailedCount() >= MAX_FAILED_COUNT) {
                enough = true;
            }
        }
        // The callback runs outside the lock, so other threads are not held while it runs; the
        // entry stays queued until doNotifySucc removes it.
        if (enough && cb != null) {
            cb.enough();
        }
    }

    /**
     * Position of the notice for this purchase id, -1 when there is none.
     */
    public static int dogetNotifyFailedPosition(String purchaseId) {
        if (purchaseId == null) {
            return -1;
        }
        synchronized (PayInfoOrder.class) {
            List<PayNotifyBean> list = readList();
            for (int i = 0; i < list.size(); i++) {
                if (purchaseId.equals(list.get(i).getPurchaseId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int indexOf(List<PayNotifyBean> list, String purchaseData, String dataSignature) {
        for (int i = 0; i < list.size(); i++) {
            PayNotifyBean bean = list.get(i);
            // isEquals is false when the stored value is null, so an entry saved without data or
            // signature never matches.
            if (StringUtils.isEquals(bean.getPurchaseData(), purchaseData)
                    && StringUtils.isEquals(bean.getDataSignature(), dataSignature)) {
                return i;
            }
        }
        return -1;
    }

    private static List<PayNotifyBean> readList() {
        String json = SharedPreferencesUtil.getString(SP_PAY_NOTIFY_LIST, "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<PayNotifyBean> list = GSON.fromJson(json, new TypeToken<List<PayNotifyBean>>() {
            }.getType());
            // Copied into an ArrayList so callers can add and remove; a JSON text of null yields
            // an empty list.
            return list != null ? new ArrayList<>(list) : new ArrayList<PayNotifyBean>();
        } catch (Exception e) {
            // Unreadable JSON is treated as an empty queue; the next save overwrites it and the
            // old entries are lost.
            SDKLog.e(TAG, "read pay notify list failed", e);
            return new ArrayList<>();
        }
    }

    private static void saveList(List<PayNotifyBean> list) {
        SharedPreferencesUtil.saveString(SP_PAY_NOTIFY_LIST, GSON.toJson(list));
    }
}
