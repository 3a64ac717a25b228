/*
 * Drives a PayPal payment in up to three asynchronous steps: fetch a token for the order unless
 * the order already has one, send the order id and token to the order's pay_url, then open the
 * approve_url from that reply in a browser. Each step runs in the previous request's success
 * callback; a reply missing the expected JSON field is logged and ends the flow.
 */
package com.global.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.global.sdk.GMSDK;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.PayPalUpInfo;
import com.gm88.gmutils.SDKLog;

import org.json.JSONObject;

/**
 * PayPal 支付: 订单没有 PayPal token 时先向服务端取, 再把 token 上报到订单的 pay_url,
 * 成功后在浏览器打开服务端给的 PayPal 确认页 (approve_url)。
 */
public class PayPalUtil {
    private static final String TAG = PayPalUtil.class.getSimpleName();

    public static void startPayPal(final PayPalUpInfo info) {
        if (info == null) {
            SDKLog.e(TAG, "startPayPal: no order info");
            return;
        }
        if (!TextUtils.isEmpty(info.getToken())) {
            upData(info, info.getToken());
            return;
        }
        GameHttpManager.getPayPalToken(info.getOrder_id(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String token = new JSONObject(result).getString("token");
                    upData(info, token);
                } catch (Exception e) {
                    SDKLog.e(TAG, "getPayPalToken reply error", e);
                }
            }
        });
    }

    // 上报订单号与 PayPal token, 成功后打开确认页
    private static void upData(PayPalUpInfo info, String token) {
        GameHttpManager.doPaypalUpData(info.getPay_url(), info.getOrder_id(), token, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    String approveUrl = new JSONObject(result).getString("approve_url");
                    openApprovePage(approveUrl);
                } catch (Exception e) {
                    SDKLog.e(TAG, "doPaypalUpData reply error", e);
                }
            }
        });
    }

    private static void openApprovePage(String url) {
        Activity activity = GMSDK.getActivity();
        // The activity is read when the reply arrives, not when payment began, so if the game
        // activity is gone by then no page opens.
        if (activity == null || TextUtils.isEmpty(url)) {
            SDKLog.e(TAG, "openApprovePage: no activity or url");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the browser start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
