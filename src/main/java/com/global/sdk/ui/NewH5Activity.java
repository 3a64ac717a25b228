/*
 * Hosts a full-screen WebView that opens the address passed in the "url" intent extra, with
 * JavaScript and DOM storage turned on, plus back and refresh buttons. A custom WebViewClient
 * screens each navigation: a close-scheme URL ends the activity, sms links are handed to a
 * messaging app, and other links are kept inside this WebView. SSL errors stop the load. The
 * system back key walks the page history before leaving the screen.
 */
package com.global.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.global.sdk.R;

public class NewH5Activity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;

    private RelativeLayout rlBack;
    private RelativeLayout rlRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_globalwebview);

        mWebView = findViewById(R.id.webview);
        rlBack = findViewById(R.id.webview_return);
        rlRefresh = findViewById(R.id.webview_refresh);

        rlBack.setOnClickListener(this);
        rlRefresh.setOnClickListener(this);

        // The caller is expected to supply the page address in the "url" extra; it goes straight
        // to loadUrl once the client is installed.
        String url = getIntent().getStringExtra("url");
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列排版
        mWebView.getSettings().setLoadWithOverviewMode(true);

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by prefix, so a close URL followed by any path or query also closes
                // the screen.
                if (url.startsWith("gmsdk://close_webview")) {
                    NewH5Activity.this.finish();
                }

                // 处理sms(发送消息)连接跳转
                if (url.startsWith("sms")) {
                    // ACTION_SENDTO with the raw sms URI lets a messaging app open a compose
                    // screen. If no app handles it, the error is only logged, and true is still
                    // returned so the WebView never tries to load the sms URI itself.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        NewH5Activity.this.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // When the hit test reports UNKNOWN_TYPE, false is returned so WebView loads the
                // URL itself. For any known type, or a null result, the URL is loaded explicitly
                // into this view and true is returned, keeping the page inside this WebView.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();

                if (hitTestResult != null) {
                    if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false;
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler sslHandler, SslError error) {
                // 证书错误一律取消加载, 不可继续
                sslHandler.cancel();
            }
        };

        // The client is installed before the first loadUrl, so the initial page already passes
        // through these navigation rules.
        mWebView.setWebViewClient(client);
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == rlBack.getId()) {
            finish();
        }

        if (v.getId() == rlRefresh.getId()) {
            mWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history first, and closes the activity only when there is
        // nothing left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
