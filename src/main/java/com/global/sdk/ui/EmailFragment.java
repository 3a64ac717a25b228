package com.global.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class EmailFragment extends BaseFragment {

  private static final String TAG = EmailFragment.class.getSimpleName();

  private WebView mWebView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The WebView is built in code with the activity context and is the fragment's entire view.
    mWebView = new WebView(getActivity());
    initWebView();
    return mWebView;
  }

  private void initWebView() {
    // Clearing the cache together with LOAD_NO_CACHE means the page is fetched fresh on each
    // creation.
    mWebView.clearCache(true);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mWebView.getSettings().setLoadWithOverviewMode(false);
    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    // createInstance must run before getInstance; otherwise CookieSyncManager.getInstance throws
    // IllegalStateException.
    CookieSyncManager.createInstance(getActivity());
    CookieSyncManager.getInstance().sync();
    mWebView.getSettings().setAllowFileAccess(false);
    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("fb://")) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          try {
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
          return true;
        }
        view.loadUrl(url);
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });
    mWebView.loadUrl("https://mailview.example?pageid=YOUR_PAGE_ID&appid=YOUR_APP_ID");

    mWebView.addJavascriptInterface(new Customer(), "Customer");
  }

  private void toast(String msg) {
    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
  }

  public class Customer {
    @JavascriptInterface
    public void doCancelLoading() {
    }

    @JavascriptInterface
    public void spot(String data) {
    }

    public void doBack() {
    }

    @JavascriptInterface
    public void doPay(String data) {
    }

    @JavascriptInterface
    public void doEmail(String email) {

      toast(email);

      // The address is used both as the mailto recipient and as the single CC entry, and the
      // subject and body are fixed strings.
      Uri uri = Uri.parse("mailto:" + email);

      String[] ccs = {email};

      Intent it = new Intent(Intent.ACTION_SENDTO, uri);

      it.putExtra(Intent.EXTRA_CC, ccs); // 抄送人

      it.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分"); // 主题

      it.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分"); // 正文

      startActivity(Intent.createChooser(it, "请选择邮件类应用"));
    }

  }

}
