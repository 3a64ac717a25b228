/*
 * Shows a legal page in a WebView, chosen from the "type" argument and, for the privacy page, the
 * current language, with a close button that calls onBackPressed.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.global.sdk.R;
import com.global.sdk.manager.GmHttpManager;
import com.gm88.gmutils.SDKLog;

public class LoginTipsFragment extends BaseFragment {
    View mClose;
    WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.gm_login_tips, null, false);
        mWebView = inflate.findViewById(R.id.yonghu);
        mClose = inflate.findViewById(R.id.gm_tip_login_close);
        initWeb(getArguments());
        return inflate;
    }

    /**
     * getArguments() must not be null. A missing "type" key reads as 0 and falls to the terms
     * page. For type 1, getLang() "ja-JP" splits to "ja" and the ja page, "zh" maps to the tw
     * page, and any other prefix such as "en" gets the es page.
     */
    private void initWeb(Bundle args) {

        SDKLog.e("LoginTipsFragment",args.getInt("type") + "");
        int type = args.getInt("type");
        if(1 == type){//隐私协议
            String lang = GmHttpManager.getLang().split("-")[0];
            switch (lang){
                case "zh":
                    mWebView.loadUrl("https://dl03.publisher.example/terms/privacy_tw.html");
                    break;
                case "ja":
                    mWebView.loadUrl("https://dl03.publisher.example/terms/privacy_ja.html");
                    break;
                case "ko":
                    mWebView.loadUrl("https://dl03.publisher.example/terms/privacy_ko.html");
                    break;
                default:
                    mWebView.loadUrl("https://dl03.publisher.example/terms/privacy_es.html");
                    break;
            }
        }else {//用户协议
            // Every type other than 1 loads the same terms page, whatever the language.
            mWebView.loadUrl("https://dl03.publisher.example/terms/terms_ko.html");
        }

        mClose.setOnClickListener(v -> onBackPressed());
    }

}
