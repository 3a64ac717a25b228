/*
 * Shows the real-name check page from Config in a WebView; both its layout and its view id are
 * looked up by name through Config. The page gets a JavaScript bridge named "webkit". When the
 * page calls gmoCloseScreen, the fragment closes through the base class's dofinish. Every link the
 * page follows loads inside the same WebView.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.global.sdk.base.Config;

public class RealNameCheckFragment extends BaseFragment {

	private static final String TAG = RealNameCheckFragment.class.getName();
	private String debugUrl = "https://id.profile-service.example/v1/profile/YOUR_GAMEID?user_name= USERNAME&hash= HASH";

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root the layout is not attached to the container here; the fragment manager
		// adds the returned view itself.
		View view = inflater.inflate(Config.getLayoutByName("activity_realnamecheck"), null, false);
		mWebView = view.findViewById(Config.getIdByName("realName_wv"));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so mWebView is already assigned when the WebView is configured.
		initWebView();
	}

	private void initWebView() {

		mWebView.getSettings().setJavaScriptEnabled(true);//启动JavaScript支持
		mWebView.addJavascriptInterface(new WebKit(), "webkit");//将类WebKit添加到js窗口命名空间中，H5网页中可以通过window.webkit.方法名来调用
		mWebView.setWebViewClient(new WebViewClient() {//解决WebView无法打开其他网页,保证转链正常运行
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(Config.getInstance().getRealNameUrl());
	}

	public class WebKit {

		@JavascriptInterface//如果targetSdkVersion >=17，这里做了安全处理，需要增加该注解
		public void gmoCloseScreen() {
			dofinish();
		}
	}
}
