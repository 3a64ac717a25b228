package com.global.sdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.util.ConfigManager;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appota payment page for the order stored in Config (no SDK order is created before it). The
 * page reports through the same GmGameInfo bridge as WebViewActivity: 200 on success, 202 on
 * failure; leaving the page is a cancel (201).
 */
public class AppotaPayActivity extends Activity {

    private static final String TAG = AppotaPayActivity.class.getName();

    private WebView mWebView;
    private ProgressBar mPgb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblogin);
        mWebView = (WebView) findViewById(R.id.weblogin_wv);
        mPgb = (ProgressBar) findViewById(R.id.weblogin_pb);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mPgb.setVisibility(View.GONE);
                } else {
                    mPgb.setVisibility(View.VISIBLE);
                    mPgb.setProgress(newProgress);
                }
            }
        });
        mWebView.addJavascriptInterface(new GMGameInfo(), "GmGameInfo");
        String url = buildPayUrl(Config.getInstance().getOrderInfo());
        SDKLog.d(TAG, "appota url:" + url);
        mWebView.loadUrl(url);
    }

    /**
     * The server's Appota page ("pay/appota") with the order and the buyer.
     */
    private String buildPayUrl(OrderInfoBean order) {
        String uid = "", token = "";
        if (Config.getInstance().getmUser() != null) {
            uid = Config.getInstance().getmUser().getUid();
            token = Config.getInstance().getmUser().getToken();
        }
        return Uri.parse(ConfigManager.getInstance().getValue("server", "url") + "pay/appota").buildUpon()
                .appendQueryParameter("game_id", Config.getInstance().getGameId())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("token", token)
                .appendQueryParameter("product_id", order.getProductId())
                .appendQueryParameter("product_name", order.getProductName())
                .appendQueryParameter("price", order.getProductPrice())
                .appendQueryParameter("extra", order.getDeveloperinfo())
                .appendQueryParameter("role_id", order.getRoleId())
                .appendQueryParameter("server_id", order.getServerId())
                .appendQueryParameter("notify_url", order.getNotifyUrl())
                .build().toString();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            CallBackManager.makeCallBack(201);
            finish();
        }
    }

    public class GMGameInfo {

        @JavascriptInterface
        public void paySucc() {
            SDKLog.d(TAG, "appota pay succ");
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
            finish();
        }

        @JavascriptInterface
        public void payFailed(String failText) {
            SDKLog.d(TAG, "appota pay failed");
            ToastHelper.toast(GMSDK.getActivity(), failText);
            CallBackManager.makeCallBack(202);
            finish();
        }
    }
}
