/*
 * Shows a dialog-style screen where the player picks Facebook, Twitter or Line to share the
 * ShareBean passed in the launch intent. The "type" extra decides whether a link, a remote image,
 * both, or a local image file is shared. Facebook goes through a ShareDialog whose result arrives
 * via CallbackManager. Twitter goes through a TweetComposer intent started for result. Line gets a
 * plain-text send intent, and success is assumed when the activity resumes. Outcomes are reported
 * to CallBackManager as a numeric code with a "1" or "0" flag, analytics go through AfFbEvent, and
 * a share result finishes the activity.
 */
package com.global.sdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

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
import com.global.sdk.firebase.DynamicLinkManager;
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
 * 在该显示分享平台对话框activity，在对话框中选择分享平台。
 */

public class ShareActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ShareActivity";
	private static final String _PERMALINK = "permalink";
	private static final String _DYNAMICLINK = "dynamiclink";
	// Facebook相关
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;

	/**
	 * Request code for the TweetComposer intent; onActivityResult uses it to tell Twitter results
	 * apart from Facebook ones, which go to callbackManager.
	 */
	private static final int _TWITTER_SHARE_RESULT = 222;
	private TextView mTvFacebookShare;
	private TextView mTvTwitterShare;
	private TextView mTvLineShare;
	private TextView mCancel;
	private Context mContext;
	/**
	 * Share mode from the "type" extra. The values "image", "link", "all" and "localImage" select
	 * the content built in doFacebookShare and doTwitterShare; any other value shares nothing.
	 */
	private String mtype;
	private ShareBean mShareBean;
	private View mFinish;
	/**
	 * Set once the Line chooser has been started, so the next onResume counts the return to this
	 * screen as a finished share.
	 */
	private boolean goToLineShare = false;
	private int typeShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_share_dialog);

		if (getIntent() != null) {
			this.mtype = getIntent().getStringExtra("type");
			Bundle bundle = getIntent().getBundleExtra("shareInfo");
			if (bundle != null) {
				try {
					// Any exception here is only logged and mShareBean stays null. In that case
					// the Facebook and Twitter share methods return without sharing.
					mShareBean = (ShareBean) bundle.getSerializable("shareBeanInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		mTvFacebookShare = findViewById(R.id.share_facebook);
		mTvTwitterShare = findViewById(R.id.share_twitter);
		mTvLineShare = findViewById(R.id.share_line);
		mCancel = findViewById(R.id.share_cancel);
		mFinish = findViewById(R.id.share_finish);
		/**
		 * 根据分享类型设置隐藏Facebook或Twitter
		 */
		if(Config.getInstance().getSetting() == null){
			// Without cached settings, the system settings are fetched first, and buttons are
			// hidden only if that request's onSuccess runs; otherwise both stay visible. A share
			// type of "2" hides Facebook and "3" hides Twitter.
			GameHttpManager.doGetSysSetting(new HttpRequestCallback() {
				@Override
				public void onSuccess(String result) {
					if(Config.getInstance().getSettingShareType().equals("2")){
						mTvFacebookShare.setVisibility(View.GONE);
					}
					if(Config.getInstance().getSettingShareType().equals("3")){
						mTvTwitterShare.setVisibility(View.GONE);
					}
				}
			});
		}else{
			if(Config.getInstance().getSettingShareType().equals("2")){
				mTvFacebookShare.setVisibility(View.GONE);
			}
			if(Config.getInstance().getSettingShareType().equals("3")){
				mTvTwitterShare.setVisibility(View.GONE);
			}
		}


		mTvLineShare.setOnClickListener(this);
		mTvFacebookShare.setOnClickListener(this);
		mTvTwitterShare.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mFinish.setOnClickListener(this);

		initFbInfo();
	}

	/**
	 * 选择分享平台界面点击事件实现。
	 **/
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share_facebook) {
			// When the Facebook app is missing, code 502 with "0" is reported and a toast is
			// shown. The activity stays open so another platform can still be picked.
			boolean isFacebookExist = CheckApkExist.checkFacebookExist(this);
			if (!isFacebookExist) {
				CallBackManager.makeCallBack(502,"0");
				/**
				 * test tips
				 */
				if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
					ToastUtil.toast(GMSDK.getActivity(), "分享失败");
				}
				ToastHelper.toast(this, getResources().getString(R.string.gm_no_facebook));
				return;
			}

			/**
			 * test tips
			 */
			if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
				ToastUtil.toast(GMSDK.getActivity(), "选择Facebook分享");
			}

            AfFbEvent.doEvent("fb_share_facebook","af_share_facebook","fire_share_facebook",null,null,null);
            typeShare = 1;
			// Passing a null short link makes the share methods fall back to the bean's own link.
			share(null,"facebook");
		} else if (id == R.id.share_twitter) {
            AfFbEvent.doEvent("fb_share_twitter","af_share_twitter","fire_share_twitter",null,null,null);

            /**
             * test tips
             */
            if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
                ToastUtil.toast(GMSDK.getActivity(), "选择Twitter分享");
            }
            typeShare = 2;
			share(null,"twitter");
		} else if (id == R.id.share_line) {
            AfFbEvent.doEvent("fb_share_line","af_share_line","fire_share_line",null,null,null);
			shareTextToLine();
		} else if (id == R.id.share_cancel) {
            AfFbEvent.doEvent("fb__share_userClose","af__share_userClose","fire__share_userClose",null,null,null);
			finish();
		} else if (id == R.id.share_finish) {
            AfFbEvent.doEvent("fb__share_userClose","af__share_userClose","fire__share_userClose",null,null,null);
            finish();
		}
	}

	/**
	 * 按链接类型生成分享链接后分享
	 *
	 * @param sharetype
	 *            分享平台类别
	 **/

	private void createLinkAndShare(final String sharetype){
		if(mShareBean!=null) {
			if (mShareBean.getLink_type().equals(_DYNAMICLINK)) {
				DynamicLinkManager.getInstance().getShortLink(mShareBean, new DynamicLinkManager.ShortLinkCallback() {
					@Override
					public void onSuccess(Uri shortLink) {
						share(shortLink,sharetype);
					}
					@Override
					public void onFailed() {
					}
				});
			}else if (mShareBean.getLink_type().equals(_PERMALINK)){
				share(null,sharetype);
			}
		}
	}
	/**
	 * Logs the link that will be shared: the short link when one is given, else the bean's link.
	 * It then dispatches on the platform name, and names other than "facebook" and "twitter" do
	 * nothing.
	 */
	private void share(Uri shortLink, String sharetype) {
		if(mShareBean!=null) {
			SDKLog.i(TAG, Uri.parse(shortLink == null ? mShareBean.getLink() : shortLink.toString()) + "");
		}
	    if(sharetype.equals("facebook")){
            doFacebookShare(shortLink);
        }
        else if(sharetype.equals("twitter")){
            doTwitterShare(shortLink);
        }
	}

	/**
	 * 使用Facebook分享实现方法
	 */
	private void doFacebookShare(Uri shortLink) {
		// For "image", the photo URL is shared as the content link rather than uploaded as a
		// photo. "link" and "all" share the short link or the bean link, with the message as the
		// quote.
		if (mShareBean!=null && mtype.equals("image")) {

			ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(mShareBean.getMessage())
					.setContentUrl(Uri.parse(mShareBean.getPhoto_url())).build();
			shareDialog.show(linkContent);
		} else if (mShareBean!=null && mtype.equals("link")) {

			ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(mShareBean.getMessage())
					.setContentUrl(Uri.parse(shortLink == null ? mShareBean.getLink() : shortLink.toString())).build();
			shareDialog.show(linkContent);
		} else if (mShareBean!=null && mtype.equals("all")) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(mShareBean.getMessage())
					.setContentUrl(Uri.parse(shortLink == null ? mShareBean.getLink() : shortLink.toString())).build();
			shareDialog.show(linkContent);
		}else if(mShareBean!=null && mtype.equals("localImage")){
			String imgPath = mShareBean.getPhoto_url();
			SDKLog.i(TAG,"localImage" +imgPath);
			// imgToBitmap has already reported 502 when it returns null, so this branch just
			// stops.
			Bitmap bitmap = imgToBitmap(imgPath);
			if (bitmap == null) {
				return;
			}
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(bitmap)
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();
			shareDialog.show(content);

		}
	}

	/**
	 * Decodes a file on disk into a Bitmap; try-with-resources closes the stream on every path. A
	 * file that cannot be opened is logged, and a file that opens but is not a decodable image
	 * makes decodeStream return null. Both cases report 502 with "0" and return null.
	 */
	private Bitmap imgToBitmap(String imgPath){
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(imgPath)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			SDKLog.e(TAG, "FileNotFoundException" + e.getMessage() + "File url= "+ imgPath);
		}
		if (bitmap == null) {
			CallBackManager.makeCallBack(502,"0");
		}
		return bitmap;
	}

	private void doTwitterShare(Uri shortLink) {
		if (mShareBean == null) {
			return;
		}
		try {
			if (mtype.equals("image")) {
				Intent tweetComposer = new TweetComposer.Builder(this).text(mShareBean.getMessage())
						.image(Uri.parse(mShareBean.getPhoto_url())).createIntent();
				startActivityForResult(tweetComposer, _TWITTER_SHARE_RESULT);
			} else if (mtype.equals("link")) {
				// A malformed link throws MalformedURLException, which the outer catch turns into
				// a 502 report.
				Intent tweetComposer = new TweetComposer.Builder(this).text(mShareBean.getMessage())
						.url(shortLink == null ? new URL(mShareBean.getLink()) : new URL(shortLink.toString())).createIntent();
				startActivityForResult(tweetComposer, _TWITTER_SHARE_RESULT);
			} else if (mtype.equals("all")) {
				// This branch has its own catch, so a bad link reports 502 here without reaching
				// the outer handler.
				try {
					Intent tweetComposer = new TweetComposer.Builder(this).text(mShareBean.getMessage())
							.url(shortLink == null ? new URL(mShareBean.getLink()) : new URL(shortLink.toString()))
							.image(Uri.parse(mShareBean.getPhoto_url())).createIntent();
					startActivityForResult(tweetComposer, _TWITTER_SHARE_RESULT);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					CallBackManager.makeCallBack(502,"0");
				}
			} else if(mtype.equals("localImage")){
				String imgPath = mShareBean.getPhoto_url();
				SDKLog.i(TAG,"localImage" +imgPath);
				File f = new File(imgPath);
				// A missing file is logged and the method returns without any callback to
				// CallBackManager.
				if (!f.exists()){
					SDKLog.e(TAG, "image file not exit!");
					return;
				}
				try {
					// The file is exposed as a content URI from the app's FileProvider, whose
					// authority is the package name plus ".gmFileProvider", e.g.
					// com.example.game.gmFileProvider. getUriForFile throws if the file lies
					// outside the provider's configured paths, and the catch reports that as 502.
					Uri imageUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".gmFileProvider",f);
					Intent tweetComposer = new TweetComposer.Builder(this).text(mShareBean.getMessage())
							.image(imageUri).createIntent();
					startActivityForResult(tweetComposer, _TWITTER_SHARE_RESULT);
				} catch (Exception e){
					CallBackManager.makeCallBack(502,"0");
					SDKLog.e(TAG, "Exception" + e.getMessage());
				}

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			CallBackManager.makeCallBack(502,"0");
		}
	}

	/**
	 * 使用Line分享实现方法
	 */
	private void shareTextToLine() {
		try {
			// Targets the Line app's chat-picker activity explicitly; the text sent is the
			// message, a space, then the link.
			ComponentName cn = new ComponentName("jp.naver.line.android",
					"jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mShareBean.getTitle());
			sendIntent.putExtra(Intent.EXTRA_TEXT, mShareBean.getMessage() + " " + mShareBean.getLink());
			sendIntent.setComponent(cn);
			// Any exception while building or starting the intent shows the install prompt
			// instead. goToLineShare is set only after startActivity returns.
			startActivity(Intent.createChooser(sendIntent, ""));
			goToLineShare = true;
		} catch (Exception e) {
			ToastHelper.toast(this, " Please install the Line app first for further action.");
		}
	}

	/**
	 * 初始化Facebook信息
	 */
	private void initFbInfo() {
		// The Facebook SDK delivers ShareDialog results through onActivityResult, which forwards
		// non-Twitter request codes to this callbackManager.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
                AfFbEvent.doEvent("fb_share_complete","af_share_complete","fire_share_complete",null,null,null);
                AfFbEvent.doEvent("fb_share_facebook_complete","af_share_facebook_complete","fire_share_facebook_complete",null,null,null);

				SDKLog.d(TAG, "share success");
				CallBackManager.makeCallBack(501,"1");
				/**
				 * test tips
				 */
				if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
					ToastUtil.toast(GMSDK.getActivity(), "分享成功");
				}
				finish();
			}

			@Override
			public void onCancel() {
				SDKLog.d(TAG, "share cancel");
				AfFbEvent.doEvent("fb_share_facebook_userClose","af_share_facebook_userClose","fire_share_facebook_userClose",null,null,null);
				// A Facebook cancel reports 503, while the Twitter cancel path in onActivityResult
				// reports 502.
				CallBackManager.makeCallBack(503,"0");
				/**
				 * test tips
				 */
				if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
					ToastUtil.toast(GMSDK.getActivity(), "分享取消");
				}
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				// The error message is attached to the failure event only when an error object is
				// present; 502 is reported either way.
				if(error!=null) {
					SDKLog.d(TAG, "share error  :    " + error);
					Bundle fbParams = new Bundle();
					fbParams.putString("fb_share_error", error.getMessage());
					Map<String, Object> afParams = new HashMap<>();
					afParams.put("af_share_error", error.getMessage());
					Bundle fireParams = new Bundle();
					fireParams.putString("fire_share_error", error.getMessage());
					AfFbEvent.doEvent("fb_share_facebook_failure", "af_share_facebook_failure", "fire_share_facebook_failure", fbParams, afParams, fireParams);
				}
				CallBackManager.makeCallBack(502,"0");
				/**
				 * test tips
				 */
				if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
					ToastUtil.toast(GMSDK.getActivity(), "选择Facebook分享");
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Left empty so a back press does nothing here; the cancel and close views and the share
	 * result handlers finish the activity instead.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * 从Line分享返回时的处理
	 */
	@Override
	protected void onResume() {
		// onResume also runs on the first start, but goToLineShare is false then, so only a return
		// from the Line chooser reports success.
		super.onResume();
		// 当从line分享页面回到
		if (goToLineShare) {
			//用户手动点击回到从line分享返回，已认为line分享成功
			CallBackManager.makeCallBack(501,"1");
			/**
			 * test tips
			 */
			if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
				ToastUtil.toast(GMSDK.getActivity(), "分享成功");
			}
			// The flag is cleared before finishing so a later resume cannot report the same share
			// twice.
			goToLineShare = false;
			finish();
		}
	}

	/**
     * 系统事件处理接口实现
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == _TWITTER_SHARE_RESULT) {
			SDKLog.e(TAG, "_TWITTER_SHARE_RESULT");
			// A null result intent counts as a cancel: analytics log a user close and 502 with "0"
			// is reported. Any returned intent counts as success and reports 501 with "1". The
			// activity finishes in both cases.
			if (data == null) {
				SDKLog.e(TAG, "取消");
				AfFbEvent.doEvent("fb_share_twitter_userClose","af_share_twitter_userClose","fire_share_twitter_userClose",null,null,null);
				/**
				 * test tips
				 */
				if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
					ToastUtil.toast(GMSDK.getActivity(), "分享取消");
				}
				CallBackManager.makeCallBack(502,"0");
			} else {
                AfFbEvent.doEvent("fb_share_complete","af_share_complete","fire_share_complete",null,null,null);
                AfFbEvent.doEvent("fb_share_twitter_complete","af_share_twitter_complete","fire_share_twitter_complete",null,null,null);

				CallBackManager.makeCallBack(501,"1");
				/**
				 * test tips
				 */
				if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
					ToastUtil.toast(GMSDK.getActivity(), "分享成功");
				}
				SDKLog.e(TAG, "确定");
			}
			finish();
		}else{
			// Every other request code is handed to callbackManager, which invokes the ShareDialog
			// callback registered in initFbInfo.
			if (callbackManager != null) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
