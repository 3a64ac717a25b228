/*
 * Adds a JavaScript bridge to a WebView with JavaScript and DOM storage on, records each page as
 * it starts, and loads the pay_url from the server's create-order reply. The bridge answers only
 * after that reply has set mUrl and only while the shown page is on the same host, so calls from
 * before the load or from other sites are ignored. The progress bar follows load progress, and
 * back steps through web history before it counts as a cancel.
 */
package com.global.sdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.util.StringUtils;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appota payment for the order stored in Config (no SDK order is created before it): creates the
 * server order (pay type "appota") and opens its pay_url. The page reports through the same
 * GmGameInfo bridge as WebViewActivity: 200 on success, 202 on failure; leaving the page is a
 * cancel (201).
 */
public class AppotaPayActivity extends Activity {

    private static final String TAG = AppotaPayActivity.class.getName();

    private WebView mWebView;
    private ProgressBar mProgressBar;
    // The order's pay_url and the page now shown: GmGameInfo answers only pages of the host of mUrl
    private volatile String mUrl;
    private volatile String mPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the one named weblogin, with its WebView and progress bar.
        setContentView(R.layout.activity_weblogin);
        mWebView = findViewById(R.id.weblogin_wv);
        mProgressBar = findViewById(R.id.weblogin_pb);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Called for each navigation, redirects too, so a move to another host turns the
                // bridge off until a page of the pay host loads again.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again when the next load reports progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
        // An added interface is seen by JavaScript only from the next page load, so it must be
        // added before loadUrl below.
        mWebView.addJavascriptInterface(new GMGameInfo(), "GmGameInfo");
        OrderInfoBean order = Config.getInstance().getOrderInfo();
        // Each order field comes from Config, set by the game's pay call before this screen opens.
        GameHttpManager.doCreatOrder(this, "appota", order.getNotifyUrl(), order.getProductName(), order.getProductPrice(),
                order.getProductId(), order.getDeveloperinfo(), order.getRoleId(), order.getServerId(), new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The pay page address is read from channel_order_info.pay_url in the
                            // reply.
                            String url = new JSONObject(result).getJSONObject("channel_order_info").getString("pay_url");
                            SDKLog.d(TAG, "appota url:" + url);
                            // Both fields get the same url, so isSdkPage is already true while the
                            // first page loads.
                            mUrl = url;
                            mPageUrl = url;
                            mWebView.loadUrl(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        ToastHelper.toast(GMSDK.getActivity(), error);
                        // Failure is reported without a message and the screen closes.
                        CallBackManager.makeCallBack(202);
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history; only on the first page does it report 201 and
        // close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            CallBackManager.makeCallBack(201);
            finish();
        }
    }

    /** Whether the page now shown is on the host of the order's pay_url. */
    private boolean isSdkPage() {
        // Only hosts are compared: two different paths on the pay host match, while a page on any
        // other host does not.
        return mUrl != null && mPageUrl != null && StringUtils.isEquals(Uri.parse(mPageUrl).getHost(), Uri.parse(mUrl).getHost());
    }

    /**
     * The WebView calls these methods on a background thread, not the main thread, which is why
     * mUrl and mPageUrl are volatile.
     */
    public class GMGameInfo {

        @JavascriptInterface
        public void paySucc() {
            if (!isSdkPage()) {
                return;
            }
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
                // Same eight fields as the other channels' success payloads, read from the order
                // in Config.
                CallBackManager.makeCallBack(200, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
        }

        @JavascriptInterface
        public void payFailed(String failText) {
            if (!isSdkPage()) {
                return;
            }
            SDKLog.d(TAG, "appota pay failed");
            // The text given by the page is shown as the toast.
            ToastHelper.toast(GMSDK.getActivity(), failText);
            CallBackManager.makeCallBack(202);
            finish();
        }
    }
}
