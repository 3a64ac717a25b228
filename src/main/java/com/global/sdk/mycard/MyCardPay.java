/*
 * Keeps one shared instance whose stored AuthCode and FacReturnURL link doMyCardPay to the later
 * onActivityResult, so the host activity must pass its results here; results of other request
 * codes are ignored. RESULT_OK does not report success at once: the AuthCode is posted through
 * HttpProxy (with the common params) and only the server's reply decides between 200 and 202. The
 * 200 payload is built from the order held in Config, so that order must still be the one being
 * paid when the reply arrives.
 */
package com.global.sdk.mycard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.global.sdk.GMSDK;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.network.HttpProxy;
import com.gm88.gmutils.SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * MyCard payment: opens the MyCard pay screen with the order's AuthCode; a finished payment is
 * confirmed to the server through FacReturnURL, then the game gets 200 (cancel 201, failure 202).
 */
public class MyCardPay {
    private static final String TAG = "MyCardPay";

    //MyCard支付页面
    public static final String ACTION_MYCARD_PAY = "stub.mycard.PAY";
    public static final String EXTRA_AUTH_CODE = "AuthCode";
    /**
     * Request code that marks the pay screen's result in the host activity's onActivityResult; any
     * other code is ignored there.
     */
    public static final int REQUEST_CODE_MYCARD = 9601;

    /**
     * volatile makes the double-checked locking in getInstance work: another thread can't see the
     * reference before the constructor has finished.
     */
    private volatile static MyCardPay mInstance;

    public static MyCardPay getInstance() {
        if (mInstance == null) {
            synchronized (MyCardPay.class) {
                if (mInstance == null) {
                    mInstance = new MyCardPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Overwritten by each doMyCardPay call, so if a second payment starts before the first result
     * comes back, the confirmation uses the second call's values.
     */
    private String mAuthCode;
    private String mFacReturnUrl;

    private MyCardPay() {
    }

    public void doMyCardPay(String authCode, String facReturnUrl) {
        mAuthCode = authCode;
        mFacReturnUrl = facReturnUrl;
        // Both values are stored before this check, so they are replaced even when the payment
        // fails here.
        Activity activity = GMSDK.getActivity();
        if (activity == null) {
            CallBackManager.makeCallBack(202, "pay failed");
            return;
        }
        Intent intent = new Intent(ACTION_MYCARD_PAY);
        intent.putExtra(EXTRA_AUTH_CODE, authCode);
        try {
            // The result goes to the activity's onActivityResult with code 9601, which must
            // forward it to onActivityResult below.
            activity.startActivityForResult(intent, REQUEST_CODE_MYCARD);
        } catch (ActivityNotFoundException e) {
            SDKLog.e(TAG, "MyCard pay screen not found", e);
            CallBackManager.makeCallBack(202, "pay failed");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_MYCARD) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The AuthCode returned by the pay screen wins; the stored one is used when there is
            // no result Intent or it lacks the extra.
            String authCode = (data != null && data.getStringExtra(EXTRA_AUTH_CODE) != null)
                    ? data.getStringExtra(EXTRA_AUTH_CODE) : mAuthCode;
            Map<String, String> params = new HashMap<>();
            params.put("AuthCode", authCode);
            // 通知服务器MyCard交易完成，服务器确认后才回调成功
            HttpProxy.post(mFacReturnUrl, params, null, new HttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    SDKLog.d(TAG, "MyCard notify success: " + result);
                    // Same eight fields as the other channels' success payloads, all read from the
                    // order kept in Config.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("extra", Config.getInstance().getOrderInfo().getDeveloperinfo());
                        json.put("price", Config.getInstance().getOrderInfo().getProductPrice());
                        json.put("productId", Config.getInstance().getOrderInfo().getProductId());
                        json.put("productName", Config.getInstance().getOrderInfo().getProductName());
                        json.put("roleId", Config.getInstance().getOrderInfo().getRoleId());
                        json.put("roleName", Config.getInstance().getOrderInfo().getRoleName());
                        json.put("serverId", Config.getInstance().getOrderInfo().getServerId());
                        json.put("serverName", Config.getInstance().getOrderInfo().getServerName());
                        CallBackManager.makeCallBack(200, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String error) {
                    SDKLog.e(TAG, "MyCard notify failed: " + error);
                    CallBackManager.makeCallBack(202, "pay failed");
                }
            });
        } else if (resultCode == Activity.RESULT_CANCELED) {
            CallBackManager.makeCallBack(201, "pay cancel");
        } else {
            CallBackManager.makeCallBack(202, "pay failed");
        }
    }
}
