/*
 * Shows a web page, often a payment page, in a WebView activity opened through startH5 with a URL
 * and optional pay data carried as intent extras. onCreate reads those extras into fields,
 * configures the WebView and loads the URL, and the WebViewClient records each starting page in
 * mPageUrl. Page script calls the GmGameInfo bridge, whose methods act only while isSdkPage holds:
 * they report the order kept in Config through CallBackManager, log events chosen by payType,
 * esgType and use_coin_type, and close the activity. A partial payment result can start a new
 * order through doPay, whose server reply reopens this activity on a fresh pay URL, while request
 * failures go to mHandler to be shown as a toast on the main thread.
 */
package com.global.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.EsgPayEndInfo;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.ui.dialog.DialogStackManager;
import com.global.sdk.ui.dialog.PlatResultDialog;
import com.global.sdk.util.StringUtils;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    private final static String TAG = WebViewActivity.class.getName();
    /**
     * Intent extra keys shared by startH5, which writes them, and onCreate, which reads them back,
     * so both sides must keep using these same constants.
     */
    private static final String INTENT_URL = "url";
    private static final String PAY_INFO = "PAY_INFO";
    private static final String USE_COINS = "use_coins";
    private static final String PAY_TYPE = "PAY_TYPE";
    private static final String EsgPay_Type = "EsgPay_Type";
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;
    // The page now shown: GmGameInfo answers only pages of the host of mUrl, the page the SDK opened
    private volatile String mPageUrl;
    private String payInfoStr;
    /**
     * Coin option from the intent, 0 when the extra is absent; any nonzero value turns on the
     * balance events and is forwarded to the order request in doPay.
     */
    private int use_coin_type;
    /**
     * Only the value "esgpay" changes behaviour: the user agent, handling of non-http links, and
     * every logged event below.
     */
    private String payType;
    /**
     * Compared against "1" and "0" to pick the card or wallet event names; null when the extra was
     * never put, in which case none of those events fire.
     */
    private String esgType;

    /**
     * Opens a plain page with no pay data: the empty strings are dropped by the TextUtils checks
     * in the full overload, so PAY_INFO, PAY_TYPE and EsgPay_Type are left out and read back as
     * null.
     */
    public static void startH5(Context context, String url) {
        startH5(context, url, "", "", 0,"");
    }

    /**
     * Null or empty strings are not put into the intent at all, while coinType is always put, so
     * onCreate can tell absent text extras from present ones but always sees a coin value.
     */
    public static void startH5(Context context, String url, String payInfoStr, String payType, int coinType,String esgType) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(USE_COINS, coinType);
        if (!TextUtils.isEmpty(payInfoStr)) {
            intent.putExtra(PAY_INFO, payInfoStr);
        }
        if (!TextUtils.isEmpty(payType)) {
            intent.putExtra(PAY_TYPE, payType);
        }
        if (!TextUtils.isEmpty(esgType)){
            intent.putExtra(EsgPay_Type, esgType);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblogin);
        mWebView = findViewById(R.id.weblogin_wv);
        mProgressBar = findViewById(R.id.weblogin_pb);
        // Extras that were not put read back as null here, and use_coins falls back to 0.
        mUrl = getIntent().getStringExtra(INTENT_URL);
        payInfoStr = getIntent().getStringExtra(PAY_INFO);
        payType = getIntent().getStringExtra(PAY_TYPE);
        esgType = getIntent().getStringExtra(EsgPay_Type);
        use_coin_type = getIntent().getIntExtra(USE_COINS, 0);
        // Seeds mPageUrl with the start URL so isSdkPage already holds for the first page before
        // onPageStarted has fired.
        mPageUrl = mUrl;
        // Settings, clients and the bridge must all be in place before loadUrl, so the first page
        // already runs with the chosen user agent and can reach GmGameInfo.
        doWebViewSetting();
        mWebView.loadUrl(mUrl);
    }

    private void doWebViewSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(false);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // For esgpay pages a fixed mobile browser user agent replaces the default; every other
        // page sends the system http.agent property instead.
        if (StringUtils.isEquals(payType, "esgpay")) {
            mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 8.0.0;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.117 Mobile Safari/537.36」");
        } else {
            mWebView.getSettings().setUserAgentString(System.getProperty("http.agent"));
        }
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SDKLog.d(TAG, "override url:" + url);
                // sms links go to an SMS app through ACTION_SENDTO; if none is installed the
                // exception is only printed, and true is still returned so the WebView does not
                // try to load the sms URL itself.
                if (url.startsWith("sms")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (StringUtils.isEquals(payType, "esgpay")) {
                    try {
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                }
                // Every other URL keeps the default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated on each page start so that bridge calls coming from a page on another
                // host are ignored by isSdkPage.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
                // A certificate error always stops the load: there is no continuing past it
                sslHandler.cancel();
            }
        };

        mWebView.setWebViewClient(client);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at exactly 100 and shown again for any lower value, so a
                // new navigation brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        // Pages are always fetched from the network rather than the cache; set here, before
        // onCreate calls loadUrl.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes GMGameInfo to page script under the name GmGameInfo, so script calls
        // GmGameInfo.paySucc() and the like.
        mWebView.addJavascriptInterface(new GMGameInfo(), "GmGameInfo");
        // At setup, one selection event is logged when a balance option was chosen (use_coin_type
        // nonzero): esgType "1" gives the card event, "0" the wallet event, and any other value
        // logs nothing.
        if (StringUtils.isEquals(payType, "esgpay") &&
                StringUtils.isEquals(esgType, "1")
                && use_coin_type != 0) {
            AfFbEvent.doEvent("fb_select_esgCard_balance_payment",
                    "af_select_esgCard_balance_payment",
                    "fire_select_esgCard_balance_payment", null, null, null);
        }
        if (StringUtils.isEquals(payType, "esgpay") &&
                StringUtils.isEquals(esgType, "0")
                && use_coin_type != 0) {
            AfFbEvent.doEvent("fb_select_esgWallet_balance_payment",
                    "af_select_esgWallet_balance_payment",
                    "fire_select_esgWallet_balance_payment", null, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        // check if can go back
        if (mWebView.canGoBack()) {
            // Back walks the page history first; the activity closes only once the first page is
            // reached.
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /** Whether the page now shown is on the host of the page the SDK opened. */
    private boolean isSdkPage() {
        return mPageUrl != null && StringUtils.isEquals(Uri.parse(mPageUrl).getHost(), Uri.parse(mUrl).getHost());
    }

    /**
     * Bridge methods are called by the WebView on its own background thread, not the main thread,
     * which is why paySuccCard posts its dialog work with runOnUiThread.
     */
    public class GMGameInfo {

        @JavascriptInterface
        public void paySucc() {
            if (!isSdkPage()) {
                return;
            }
            SDKLog.d(TAG, "get pay result succ");
            // Builds the success payload from the order held in Config and reports it with code
            // 200; a JSONException skips the callback, but the activity still finishes below.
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
            if (!isSdkPage()) {
                return;
            }
            SDKLog.d(TAG, "get pay result failed");
            // The page supplies the toast text, which is shown through GMSDK.getActivity() rather
            // than this activity, since this one finishes next.
            ToastHelper.toast(GMSDK.getActivity(), failText);
            finish();
            // Events run after finish(), which only schedules the close. Card ("1") or wallet
            // ("0") failure is logged, plus a PTB failure event when use_coin_type is nonzero; for
            // example esgType "0" with use_coin_type 1 logs the wallet failure and the wallet PTB
            // failure.
            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "1")) {
                AfFbEvent.doEvent("fb_esgCard_payment_failure",
                        "af_esgCard_payment_failure",
                        "fire_esgCard_payment_failure", null, null, null);
            }

            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "0")) {
                AfFbEvent.doEvent("fb_esgWallet_payment_failure",
                        "af_esgWallet_payment_failure",
                        "fire_esgWallet_payment_failure", null, null, null);
            }
            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "0")
                    && use_coin_type != 0) {
                AfFbEvent.doEvent("fb_select_esgWallet_PTB_pay_failure",
                        "af_select_esgWallet_PTB_pay_failure",
                        "fire_select_esgWallet_PTB_pay_failure", null, null, null);
            }
            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "1")
                    && use_coin_type != 0) {
                AfFbEvent.doEvent("fb_select_esgCard_PTB_pay_failure",
                        "af_select_esgCard_PTB_pay_failure",
                        "fire_select_esgCard_PTB_pay_failure", null, null, null);
            }
        }

        @JavascriptInterface
        public void paySuccCard(final String payResult) {
            if (!isSdkPage()) {
                return;
            }
            // Same payload and code 200 as paySucc, but the activity is not finished here: the
            // result type parsed below decides whether to close, show a dialog or start a new
            // order.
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
            // Up to two of these four events fire: the wallet or card success chosen by esgType,
            // plus the matching PTB success when use_coin_type is nonzero.
            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "0")) {
                AfFbEvent.doEvent("fb_esgWallet_payment_success",
                        "af_esgWallet_payment_success",
                        "fire_esgWallet_payment_success", null, null, null);
            }

            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "0")
                    && use_coin_type != 0) {
                AfFbEvent.doEvent("fb_select_esgWallet_PTB_pay_success",
                        "af_select_esgWallet_PTB_pay_success",
                        "fire_select_esgWallet_PTB_pay_success", null, null, null);
            }

            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "1")
                    && use_coin_type != 0) {
                AfFbEvent.doEvent("fb_select_esgCard_PTB_pay_success",
                        "af_select_esgCard_PTB_pay_success",
                        "fire_select_esgCard_PTB_pay_success", null, null, null);
            }

            if (StringUtils.isEquals(payType, "esgpay") &&
                    StringUtils.isEquals(esgType, "1")) {
                AfFbEvent.doEvent("fb_esgCard_payment_success",
                        "af_esgCard_payment_success",
                        "fire_esgCard_payment_success", null, null, null);
            }

            if (payResult != null) {
                SDKLog.d(TAG, "get paySuccCard result success" + payResult);
            }
            // Dialogs must be built on the UI thread, and this bridge call does not run on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from parsing payResult or reading its fields lands in the
                        // catch below and is only printed.
                        EsgPayEndInfo info = new Gson().fromJson(payResult, EsgPayEndInfo.class);
                        // resultType "1" shows a one-button dialog whose OK closes the activity;
                        // "2" shows a dialog whose cancel closes and whose continue orders again;
                        // "3" closes at once; any other value does nothing.
                        if (!TextUtils.isEmpty(info.getResultType())) {
                            if (info.getResultType().equals("1")) {
                                AfFbEvent.doEvent("fb_esgCard_payment_success_moreThan",
                                        "af_esgCard_payment_success_moreThan",
                                        "fire_esgCard_payment_success_moreThan", null, null, null);
                                PlatResultDialog resultDialog = new PlatResultDialog(WebViewActivity.this, 1, info.getAmount_text(), info.getRemark());
                                resultDialog.show();
                                resultDialog.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resultDialog.dismiss();
                                        finish();
                                    }
                                });
                            } else if (info.getResultType().equals("2")) {
                                AfFbEvent.doEvent("fb_esgCard_pay_success_less",
                                        "af_esgCard_pay_success_less",
                                        "fire_esgCard_pay_success_less", null, null, null);
                                PlatResultDialog resultDialog = new PlatResultDialog(WebViewActivity.this, 2, info.getAmount_text(), info.getRemark());
                                resultDialog.show();
                                resultDialog.setCancalListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resultDialog.dismiss();
                                        finish();
                                        AfFbEvent.doEvent("fb_esgCard_pay_success_less_cancel",
                                                "af_esgCard_pay_success_less_cancel",
                                                "fire_esgCard_pay_success_less_cancel", null, null, null);
                                    }
                                });
                                resultDialog.setGoingListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AfFbEvent.doEvent("fb_esgCard_pay_success_less_continue",
                                                "af_esgCard_pay_success_less_continue",
                                                "fire_esgCard_pay_success_less_continue", null, null, null);
                                        // Continue leaves the dialog and activity open and
                                        // reorders the same payInfoStr with needCount 1; doPay's
                                        // success path opens the new pay page and then finishes
                                        // this activity.
                                        doPay("esgpay", payInfoStr, 1);
                                    }
                                });
                            } else if (info.getResultType().equals("3")) {
                                finish();
                                // Only the card type logs the equal event; a wallet result of "3"
                                // just closes.
                                if (StringUtils.isEquals(payType, "esgpay") &&
                                        StringUtils.isEquals(esgType, "1")) {
                                    AfFbEvent.doEvent("fb_esgCard_pay_success_equal",
                                            "af_esgCard_pay_success_equal",
                                            "fire_esgCard_pay_success_equal", null, null, null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void payCancel() { // 用户取消
            if (!isSdkPage()) {
                return;
            }
            SDKLog.d(TAG, "get pay result cancel");
            finish();
        }

        @JavascriptInterface
        public void paClose() {
            if (!isSdkPage()) {
                return;
            }
            SDKLog.d(TAG, "get pay result close");
            finish();
        }

    }

    /**
     * Rebuilds an order from the orderInfo JSON, stores it in Config so later paySucc and
     * paySuccCard calls report it, and asks GameHttpManager to create it. The keys productName,
     * productId, price, roleid, serverid and extra are required, with lowercase role and server
     * keys; a missing one throws JSONException, which is printed and no request is sent.
     */
    private void doPay(final String payType, final String orderInfo, int needCount) {
        SDKLog.d(TAG, "doPay" + orderInfo);
        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            String productName = jsonObject.getString("productName");
            String productId = jsonObject.getString("productId");
            String price = jsonObject.getString("price");
            String roleId = jsonObject.getString("roleid");
            String serverId = jsonObject.getString("serverid");
            String payExtra = jsonObject.getString("extra");
            String notifyUrl = "";
            // notifyUrl is optional and stays empty when the key is absent.
            if (jsonObject.has("notifyUrl")) {
                notifyUrl = jsonObject.getString("notifyUrl");
            }
            // Role and server names are not read from orderInfo, so those bean fields are not set
            // here even though the success payload asks for them.
            OrderInfoBean orderInfoBean = new OrderInfoBean();
            orderInfoBean.setProductPrice(price);
            orderInfoBean.setDeveloperinfo(payExtra);
            orderInfoBean.setProductName(productName);
            orderInfoBean.setProductId(productId);
            orderInfoBean.setRoleId(roleId);
            orderInfoBean.setServerId(serverId);
            Config.getInstance().setOrderInfo(orderInfoBean);
            // needCount travels as a string, and use_coin_type is reused from this activity's
            // intent rather than from orderInfo.
            GameHttpManager.doCreatOrder(WebViewActivity.this, payType, String.valueOf(needCount), use_coin_type, notifyUrl, productName, price, productId, payExtra,
                    roleId, serverId, new HttpRequestCallback() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                SDKLog.e(TAG, "doCreatOrder.." + json.toString());
                                // Only esgpay replies are read for channel_order_info.pay_url; the
                                // new page gets the same order JSON, pay type, coin option and
                                // esgType, so it can reorder in turn. For any pay type, all SDK
                                // dialogs are then closed and this activity finishes.
                                if (payType.equals("esgpay")) {
                                    SDKLog.e(TAG, "doCreatOrderesgpay.." + json.toString());
                                    String url = json.getJSONObject("channel_order_info").getString("pay_url");
                                    startH5(WebViewActivity.this, url, orderInfo, payType, use_coin_type,esgType);
                                }
                                DialogStackManager.getInstance().finishAllDialog();
                                WebViewActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply without the expected fields ends here: the failure toast
                                // is shown and this activity is not finished.
                                ToastHelper.toast(GMSDK.getActivity(), getString(R.string.gm_order_creat_failed));
                            }

                        }

                        @Override
                        public void onFail(String error) {
                            // The error text is routed through mHandler as message 0x02 so the
                            // toast is shown on the main looper.
                            Message msg = new Message();
                            msg.what = 0x02;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper; only what 0x02 is handled, casting obj to the error String sent by
     * onFail, and any other code is ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x02:
                    String result = (String) msg.obj;
                    ToastHelper.toast(GMSDK.getActivity(), result);
                    break;
                default:
                    break;
            }
        }
    };
}
