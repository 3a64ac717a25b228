/*
 * Shows a share panel with Facebook and Twitter entries, reads the content mode and a ShareBean
 * from the launching Intent, and reports each outcome to the game through CallBackManager: 501 for
 * success, 502 for failure and 503 for a Facebook cancel. onCreate hides entries according to the
 * share-type setting, fetching the settings first if none are loaded, then calls initFbInfo so
 * shareDialog and callbackManager exist before any click. A click goes through share to
 * doFacebookShare or doTwitterShare, which build content according to mtype ("image", "link",
 * "all" or "localImage"). Facebook results come back through the registered FacebookCallback once
 * onActivityResult forwards them to callbackManager, and Twitter results come back under request
 * code 222. Back presses are swallowed, so the panel closes through the close control or a share
 * outcome.
 */
package com.global.sdk.landui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.ShareBean;
import com.global.sdk.util.CheckApkExist;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享Activity
 */
public class LandShareActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ShareActivity";
    private final static String _DYNAMICLINK = "dynamiclink";
    private final static String _PERMALINK = "permalink";
    /**
     * Made by initFbInfo for this instance of the activity.
     */
    private CallbackManager callbackManager;
    /**
     * Built in initFbInfo and used by doFacebookShare, so onCreate must have run initFbInfo before
     * a Facebook entry is clicked.
     */
    private ShareDialog shareDialog;
    private LinearLayout mTvFacebookShare;
    private LinearLayout mTvTwitterShare;
    private RelativeLayout mCancel;
    /**
     * Stays null if the Intent has no "shareInfo" bundle or the cast fails; every share path then
     * does nothing and sends no callback.
     */
    private ShareBean mSb;
    /**
     * Content mode from the "type" extra; only "image", "link", "all" and "localImage" produce a
     * share, and any other value does nothing.
     */
    private String mtype;
    private Context mContext;
    /**
     * Request code that lets onActivityResult tell the tweet composer's result apart from
     * Facebook's results.
     */
    private static final int _TWITTER_SHARE_RESULT = 222;
    /**
     * Read only in onResume; when true, returning to this activity is counted as a successful
     * share.
     */
    private boolean goToLineShare = false;
    private int typeShare;// 分享类型 facebook 1  twitter 2

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_share_dialog);
        if (getIntent() != null) {
            mtype = getIntent().getStringExtra("type");
            Bundle b = getIntent().getBundleExtra("shareInfo");
            if (b != null) {
                try {
                    // A payload of another type throws here and is caught, leaving mSb null rather
                    // than crashing onCreate.
                    mSb = (ShareBean) b.getSerializable("shareBeanInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mTvFacebookShare = findViewById(R.id.share_facebook);
        mTvTwitterShare = findViewById(R.id.share_twitter);
        mCancel = findViewById(R.id.gm_close_rl);
        //设置未加载时先请求设置，再按分享类型隐藏入口
        if (Config.getInstance().getSetting() == null){
            // Entries are hidden only after the settings request succeeds, so both stay visible
            // while it is pending and remain visible if it never reaches onSuccess.
            GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
                @Override
                public void onSuccess(String data) {
                    // Share type "2" hides Facebook and "3" hides Twitter; any other value leaves
                    // both entries shown.
                    if (Config.getInstance().getSettingShareType().equals("2")){
                        mTvFacebookShare.setVisibility(View.GONE);
                    }
                    if (Config.getInstance().getSettingShareType().equals("3")){
                        mTvTwitterShare.setVisibility(View.GONE);
                    }
                }
            });
        }else {
            // Settings already loaded, so the same rule is applied at once.
            if (Config.getInstance().getSettingShareType().equals("2")){
                mTvFacebookShare.setVisibility(View.GONE);
            }
            if (Config.getInstance().getSettingShareType().equals("3")){
                mTvTwitterShare.setVisibility(View.GONE);
            }
        }
        mTvFacebookShare.setOnClickListener(this);
        mTvTwitterShare.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Must run in onCreate because doFacebookShare calls shareDialog.show without a null
        // check.
        initFbInfo();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.share_facebook) {
            //检测安装Facebook分享
            if (!CheckApkExist.checkFacebookExist(LandShareActivity.this)) {
                // Without the Facebook app the failure code 502 is sent at once, but the panel
                // stays open so Twitter can still be chosen.
                CallBackManager.makeCallBack(502, "0");
                if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "分享失败");
                }
                ToastHelper.toast(this, getResources().getString(R.string.gm_no_facebook));
                return;
            }

            // Test-mode toasts are shown on the game's activity only when it exists and auto test
            // status is on.
            if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                ToastUtil.toast(GMSDK.getActivity(), "选择Facebook分享");
            }
            AfFbEvent.doEvent("fb_share_facebook","af_share_facebook","fire_share_facebook",null,null,null);
            typeShare = 1;
            // A null Uri makes the share use the link stored in the bean.
            share(null, "facebook");
        } else if (vId == R.id.share_twitter) {
            // Twitter has no installed-app check; TweetComposer builds the Intent that
            // startActivityForResult opens.
            AfFbEvent.doEvent("fb_share_twitter","af_share_twitter","fire_share_twitter",null,null,null);
            if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                ToastUtil.toast(GMSDK.getActivity(), "选择Twitter分享");
            }
            typeShare = 2;
            share(null, "twitter");
        } else if (vId == R.id.gm_close_rl) {
            AfFbEvent.doEvent("fb__share_userClose","af__share_userClose","fire__share_userClose",null,null,null);
            // Closing sends no result callback, only the analytics event.
            finish();
        }
    }

    /**
     * A non-null uri replaces the bean's link; both callers pass null, so the bean's link is used.
     * The first step only logs the chosen link.
     */
    private void share(Uri uri, String app) {
        if (mSb != null) {
            SDKLog.i(TAG, Uri.parse((uri == null ? mSb.getLink() : uri.toString())) + "");
        }

        if (app.equals("facebook")) {
            doFacebookShare(uri);
        } else if (app.equals("twitter")) {
            doTwitterShare(uri);
        }
    }

    /**
     * Facebook分享
     */
    private void doFacebookShare(Uri uri) {
        // "image" shares the photo URL as link content with the message as quote, not as a photo;
        // "link" and "all" build identical link content; "localImage" decodes a file into a bitmap
        // and shares it as photo content.
        ShareLinkContent linkContent = null;
        if (mSb != null) {
            if (mtype.equals("image")) {
                linkContent = new ShareLinkContent.Builder()
                        .setQuote(mSb.getMessage())
                        .setContentUrl(Uri.parse(mSb.getPhoto_url()))
                        .build();
                shareDialog.show(linkContent);
            } else if (mtype.equals("link")) {
                linkContent = new ShareLinkContent.Builder()
                        .setQuote(mSb.getMessage())
                        .setContentUrl(Uri.parse((uri == null ? mSb.getLink() : uri.toString())))
                        .build();
                shareDialog.show(linkContent);
            } else if (mtype.equals("all")) {
                linkContent = new ShareLinkContent.Builder()
                        .setQuote(mSb.getMessage())
                        .setContentUrl(Uri.parse((uri == null ? mSb.getLink() : uri.toString())))
                        .build();
                shareDialog.show(linkContent);
            } else if (mtype.equals("localImage")) {
                String path = mSb.getPhoto_url();
                SDKLog.i(TAG, "localImage" + path);
                Bitmap photoResult = imgToBitmap(path);
                if (photoResult == null) {
                    // imgToBitmap has already sent 502, so this only stops without opening a
                    // dialog; the panel stays open.
                    return;
                }
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(photoResult)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                shareDialog.show(content);
            }
        }
    }

    /**
     * 将本地图片文件读取为bitmap
     */
    private Bitmap imgToBitmap(String path) {
        // Returns null and sends 502 both when the file cannot be opened and when BitmapFactory
        // cannot decode its bytes; try-with-resources closes the stream in either case.
        Bitmap bitmap = null;
        try (FileInputStream fileInputStream = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (IOException e) {
            SDKLog.e(TAG, "FileNotFoundException" + e.getMessage() + "File url= " + path);
        }
        if (bitmap == null) {
            CallBackManager.makeCallBack(502, "0");
        }
        return bitmap;
    }

    /**
     * Twitter分享
     */
    private void doTwitterShare(Uri uri) {
        Intent shareIntent = null;
        // Without a share bean nothing is shown and no callback is sent, as for Facebook.
        if (mSb == null) {
            return;
        }
        try {
            // "image" passes the photo URL to the composer as an image Uri.
            if (mtype.equals("image")) {
                shareIntent = new TweetComposer.Builder(this)
                        .text(mSb.getMessage())
                        .image(Uri.parse(mSb.getPhoto_url()))
                        .createIntent();
                startActivityForResult(shareIntent, _TWITTER_SHARE_RESULT);
            } else if (mtype.equals("link")) {
                // A link that is not a valid URL throws MalformedURLException from new URL, which
                // the outer catch turns into a 502 callback.
                shareIntent = new TweetComposer.Builder(this)
                        .text(mSb.getMessage())
                        .url(uri == null ? new URL(mSb.getLink()) : new URL(uri.toString()))
                        .createIntent();
                startActivityForResult(shareIntent, _TWITTER_SHARE_RESULT);
            } else if (mtype.equals("all")) {
                // A malformed link in "all" mode is caught here, so no composer opens and failure
                // 502 is sent.
                try {
                    shareIntent = new TweetComposer.Builder(this)
                            .text(mSb.getMessage())
                            .url(uri == null ? new URL(mSb.getLink()) : new URL(uri.toString()))
                            .image(Uri.parse(mSb.getPhoto_url()))
                            .createIntent();
                    startActivityForResult(shareIntent, _TWITTER_SHARE_RESULT);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    CallBackManager.makeCallBack(502, "0");
                }

            }else if (mtype.equals("localImage")) {
                // "localImage" needs a file path; a missing file is only logged and returns
                // without a callback, leaving the panel open.
                String path = mSb.getPhoto_url();
                SDKLog.i(TAG, "localImage" + path);
                File imageFile = new File(path);
                if (!imageFile.exists()){
                    SDKLog.e(TAG,"image file not exit!");
                    return;
                }
                try {
                    // The authority is the app's package name plus ".gmFileProvider"; if no
                    // provider matches or the file is outside its paths, the exception lands in
                    // the catch below and 502 is sent. The same catch handles a null GMSDK
                    // activity.
                    Uri imageUri = FileProvider.getUriForFile(GMSDK.getActivity(), GMSDK.getActivity().getApplicationContext().getPackageName() + ".gmFileProvider", imageFile);
                    shareIntent = new TweetComposer.Builder(this)
                            .text(mSb.getMessage())
                            .image(imageUri)
                            .createIntent();
                    startActivityForResult(shareIntent, _TWITTER_SHARE_RESULT);
                }catch (Exception ex){
                    CallBackManager.makeCallBack(502, "0");
                    SDKLog.e(TAG, "Exception" + ex.getMessage());
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            CallBackManager.makeCallBack(502, "0");
        }
    }

    /**
     * 初始化Facebook参数
     */
    private void initFbInfo() {
        // The callback manager links the dialog's result to the FacebookCallback below; it only
        // fires once onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                AfFbEvent.doEvent("fb_share_complete","af_share_complete","fire_share_complete",null,null,null);
                AfFbEvent.doEvent("fb_share_facebook_complete","af_share_facebook_complete","fire_share_facebook_complete",null,null,null);
                SDKLog.d(TAG, "share success");
                // Success sends 501 with "1" after the analytics events, then closes the panel.
                CallBackManager.makeCallBack(501, "1");
                if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "分享成功");
                }
                finish();
            }

            @Override
            public void onCancel() {
                SDKLog.d(TAG, "share cancel");
                AfFbEvent.doEvent("fb_share_facebook_userClose","af_share_facebook_userClose","fire_share_facebook_userClose",null,null,null);
                // A Facebook cancel sends 503, a code distinct from the 502 that a Twitter cancel
                // sends.
                CallBackManager.makeCallBack(503, "0");
                if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "分享取消");
                }
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                // The failure event with the error message is logged only when an exception is
                // supplied, but 502 is sent and the panel closes in every case.
                if (error != null) {
                    SDKLog.d(TAG, "share error  :    " + error);
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_share_error",error.getMessage());
                    Map<String,Object> param = new HashMap<>();
                    param.put("af_share_error",error.getMessage());
                    Bundle fire_data = new Bundle();
                    fire_data.putString("fire_share_error",error.getMessage());
                    AfFbEvent.doEvent("fb_share_facebook_failure","af_share_facebook_failure","fire_share_facebook_failure",bundle,param,fire_data);
                }
                CallBackManager.makeCallBack(502, "0");
                if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "选择Facebook分享");
                }
                finish();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends 501 once, clears the flag so a later resume does not repeat it, and closes the
        // panel.
        if (goToLineShare) {
            CallBackManager.makeCallBack(501, "1");
            if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                ToastUtil.toast(GMSDK.getActivity(), "分享成功");
            }
            goToLineShare = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The composer's resultCode is not examined: a null data Intent counts as a cancel and
        // sends 502, any returned Intent counts as success and sends 501, and the panel closes
        // either way.
        if (requestCode == _TWITTER_SHARE_RESULT) {
            SDKLog.e(TAG, "_TWITTER_SHARE_RESULT");
            if (data == null) {
                AfFbEvent.doEvent("fb_share_twitter_userClose","af_share_twitter_userClose","fire_share_twitter_userClose",null,null,null);
                if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "分享取消");
                }
                CallBackManager.makeCallBack(502, "0");
            } else {
                AfFbEvent.doEvent("fb_share_complete","af_share_complete","fire_share_complete",null,null,null);
                AfFbEvent.doEvent("fb_share_twitter_complete","af_share_twitter_complete","fire_share_twitter_complete",null,null,null);
                CallBackManager.makeCallBack(501, "1");
                if (null != GMSDK.getActivity() && ConfigManager.getInstance().autoTestStatus()) {
                    ToastUtil.toast(GMSDK.getActivity(), "分享成功");
                }
                SDKLog.e(TAG, "确定");
            }
            finish();
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Left empty so the back key cannot close the panel without a share outcome or the close
     * control.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as unhandled without calling the superclass handler.
        return false;
    }
}
