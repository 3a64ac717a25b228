/*
 * Shows the current user's account-binding status and a customer-service entry, with one
 * BindAccountView row per bindable login type. setBindData requests the last login type, and on
 * success switches to the list and calls initData. initData reads the account list held by Config,
 * draws each row as bound or unbound and records that in the isBind* flags. onClick reads those
 * flags, so tapping a bound row does nothing. A "com.bind.refresh" broadcast carrying a
 * "bind_refresh" extra re-runs setBindData; the receiver lives from onActivityCreated to
 * onDestroyView.
 */
package com.global.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.StringUtils;
import com.global.sdk.util.ToastUtil;
import com.global.sdk.views.BindAccountView;
import com.gm88.gmutils.SDKLog;

public class BindAndKefuFragment extends BaseFragment implements View.OnClickListener {

  private static final String TAG = BindAndKefuFragment.class.getSimpleName();

  private TextView mTvGmId;
  private ImageView mIvKefu;
  /**
   * One row per bindable type; all five use this fragment as their click listener and are told
   * apart by view id in onClick.
   */
  private BindAccountView mRegisterAccount, mGoogleAccount, mFacebookAccount,
          mLineAccount, mTwitter;

  private TextView mTvLoad;
  private LinearLayout mBg;
  /**
   * Success and failure panels; setBindData always shows exactly one of the two and hides the
   * other.
   */
  private LinearLayout mBindList, mBindError;
  private View mBack;

  private TextView sdkVersion;
  private TextView releaseVersion;

  /**
   * Written only by initData, so they stay false until the first successful load, and until then a
   * tap on any row starts its bind flow.
   */
  private boolean isBindEmail;
  private boolean isBindGoogle;
  private boolean isBindFacebook;
  private boolean isBindLine;
  private boolean isBindTwitter;
  private ReceiveBroadCast receiveBroadCast;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.gm_bindandkefu_dialog, null, false);
    mTvGmId = root.findViewById(R.id.gm_id);
    mIvKefu = root.findViewById(R.id.bind_kefu);
    mBg = root.findViewById(R.id.base_close);
    mBack = root.findViewById(R.id.gm_login_back);
    mRegisterAccount = root.findViewById(R.id.register_account);
    mGoogleAccount = root.findViewById(R.id.google_account);
    mFacebookAccount = root.findViewById(R.id.facebook_account);
    mTwitter = root.findViewById(R.id.twitter_account);
    mLineAccount = root.findViewById(R.id.line_account);
    mBindList = root.findViewById(R.id.gm_bind_account_list);
    mBindError = root.findViewById(R.id.gm_bind_account_error);
    mTvLoad = root.findViewById(R.id.tv_get_bindlist);

    sdkVersion = root.findViewById(R.id.tv_gm_versioncode);
    releaseVersion = root.findViewById(R.id.tv_gm_releasecode);
    // The SDK version is shown with a "V" prefix and the release id is shown as is; both come from
    // ConfigManager.
    sdkVersion.setText("V" + ConfigManager.getInstance().getSDKVersion());
    releaseVersion.setText(ConfigManager.getInstance().getReleaseId());

    // Swallow clicks on the content so they do not reach the closing background
    root.findViewById(R.id.ll_bind_fragment_content).setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {

              }
            }

    );
    mRegisterAccount.setOnClickListener(this);
    mGoogleAccount.setOnClickListener(this);
    mFacebookAccount.setOnClickListener(this);
    mLineAccount.setOnClickListener(this);
    mTwitter.setOnClickListener(this);
    // mTvLoad acts as the retry control: tapping it re-runs setBindData through onClick.
    mTvLoad.setOnClickListener(this);
    AfFbEvent.doEvent("fb_viewBind_open", "af_viewBind_open", "fire_viewBind_open", null, null, null);
    // Tapping the background outside the content finishes the whole hosting activity, not just
    // this fragment; the back control does the same.
    mBg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        baseActivity.finish();
      }
    });
    mBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        baseActivity.finish();
      }
    });
    // Runs only after every view field is bound, because setBindData's callbacks touch mBindList
    // and mBindError.
    initView();
    return root;
  }

  private void initView() {
    // Asynchronous; the GMID label below is filled at once, before the bind list has loaded.
    setBindData();
    //初始化Gm
    if (FileUserInfoManager.getInstance().getLastUser() != null) {
      // Shown only when a last user is stored; otherwise the label keeps whatever text the layout
      // gives it.
      mTvGmId.setText("GMID: " + FileUserInfoManager.getInstance().getLastUser().getUid());
    }
    mIvKefu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goKefuNew("FromBind");

        AfFbEvent.doEvent("fb_CS_viewBind_open", "af_CS_viewBind_open", "fire_CS_viewBind_open", null, null, null);
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    receiveBroadCast = new ReceiveBroadCast();
    IntentFilter intent_filter = new IntentFilter();
    intent_filter.addAction("com.bind.refresh");
    // Registers only when a host activity is set; onDestroyView applies the same check before
    // unregistering.
    if (baseActivity != null && receiveBroadCast != null) {
      baseActivity.registerReceiver(receiveBroadCast, intent_filter);
    }
  }


  @Override
  public void onResume() {
    super.onResume();
    SDKLog.e(TAG, "BindAndKefuFragment.onResume");
    // Clears the third-party login flag on every resume, including when the screen returns from a
    // provider login flow.
    Config.getInstance().setThirdNeedLogin(false);
  }

  private void setBindData() {
    SDKLog.e(TAG, "BindAndKefuFragment.setBindData");
    // The response body is not read here; both callbacks switch to the UI thread with
    // runOnUiThread before touching views, and the success path renders from Config in initData.
    GmHttpManager.doGetLastLoginType(new HttpRequestCallback() {
      @Override
      public void onSuccess(String data) {
        baseActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mBindList.setVisibility(View.VISIBLE);
            mBindError.setVisibility(View.GONE);
            initData();

          }
        });
      }

      @Override
      public void onFail(String msg) {
        baseActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // On failure the rows and isBind* flags keep whatever an earlier load set.
            mBindList.setVisibility(View.GONE);
            mBindError.setVisibility(View.VISIBLE);
          }
        });
      }
    });
  }

  public static BindAndKefuFragment newInstance(String param) {
    BindAndKefuFragment fragment = new BindAndKefuFragment();
    Bundle args = new Bundle();
    args.putString("param", param);
    fragment.setArguments(args);
    return fragment;
  }

  private void initData() {
    String bindEmailAccount = getBindAccount("email");
    String bindFacebookAccount = getBindAccount("facebook");
    String bindGoogleAccount = getBindAccount("google");
    String bindTwitterAccount = getBindAccount("twitter");
    String bindLineAccount = getBindAccount("line");
    // A provider row is hidden only when the login setting does not mention its type and no
    // account of that type is bound. For example, with the setting "google,facebook" and no "line"
    // entry, the LINE row is hidden, but a bound "line" account would keep it visible. Matching is
    // a substring check, and an empty setting leaves visibility untouched. The email row is never
    // hidden here.
    String loginSetting = Config.getInstance().getSettingLoginType();
    if (StringUtils.isNoEmpty(loginSetting)) {
      if (!loginSetting.contains("google") && bindGoogleAccount.equals("")) {
        mGoogleAccount.setVisibility(View.GONE);
      } else {
        mGoogleAccount.setVisibility(View.VISIBLE);
      }

      if (!loginSetting.contains("facebook") && bindFacebookAccount.equals("")) {
        mFacebookAccount.setVisibility(View.GONE);
      } else {
        mFacebookAccount.setVisibility(View.VISIBLE);
      }
      if (!loginSetting.contains("line") && bindLineAccount.equals("")) {
        mLineAccount.setVisibility(View.GONE);
      } else {
        mLineAccount.setVisibility(View.VISIBLE);
      }
      if (!loginSetting.contains("twitter") && bindTwitterAccount.equals("")) {
        mTwitter.setVisibility(View.GONE);
      } else {
        mTwitter.setVisibility(View.VISIBLE);
      }
    }

    // Each row gets one of two looks: unbound shows the plain icon, the normal background and the
    // "bind" footer; bound shows the black icon, the ok background and the "bound" footer. Each
    // branch also sets the flag that onClick checks.
    if (bindEmailAccount.isEmpty()) {
      mRegisterAccount.setHeadWord(getString(R.string.gm_bind_type_email));
      mRegisterAccount.setFootWord(getString(R.string.gm_bind_type_bind));
      mRegisterAccount.setImage(R.drawable.ic_login_account);
      mRegisterAccount.setItemBackground(R.drawable.os_bg_bind_item_gm);
      isBindEmail = false;
    } else {
      mRegisterAccount.setHeadWord("Email");
      mRegisterAccount.setImage(R.drawable.ic_login_account_black);
      mRegisterAccount.setItemBackground(R.drawable.os_bg_bind_item_ok_gm);
      mRegisterAccount.setFootWord(getString(R.string.gm_bind_type_bound));
      isBindEmail = true;
    }
    if (bindTwitterAccount.isEmpty()) {
      mTwitter.setHeadWord("Twitter");
      mTwitter.setFootWord(getString(R.string.gm_bind_type_bind));
      mTwitter.setImage(R.drawable.ic_login_twitter);
      mTwitter.setItemBackground(R.drawable.os_bg_bind_item_gm);
      isBindTwitter = false;
    } else {
      mTwitter.setHeadWord("Twitter");
      mTwitter.setFootWord(getString(R.string.gm_bind_type_bound));
      mTwitter.setImage(R.drawable.ic_login_twitter_black);
      mTwitter.setItemBackground(R.drawable.os_bg_bind_item_ok_gm);
      isBindTwitter = true;
    }
    if (bindFacebookAccount.isEmpty()) {
      mFacebookAccount.setHeadWord("Facebook");
      mFacebookAccount.setFootWord(getString(R.string.gm_bind_type_bind));
      mFacebookAccount.setImage(R.drawable.ic_login_facebook);
      mFacebookAccount.setItemBackground(R.drawable.os_bg_bind_item_gm);
      isBindFacebook = false;
    } else {
      mFacebookAccount.setHeadWord("Facebook");
      mFacebookAccount.setFootWord(getString(R.string.gm_bind_type_bound));
      mFacebookAccount.setImage(R.drawable.ic_login_facebook_black);
      mFacebookAccount.setItemBackground(R.drawable.os_bg_bind_item_ok_gm);
      isBindFacebook = true;
    }
    if (bindGoogleAccount.isEmpty()) {
      mGoogleAccount.setImage(R.drawable.ic_login_google);
      mGoogleAccount.setItemBackground(R.drawable.os_bg_bind_item_gm);
      mGoogleAccount.setHeadWord("Google");
      mGoogleAccount.setFootWord(getString(R.string.gm_bind_type_bind));
      isBindGoogle = false;
    } else {
      mGoogleAccount.setItemBackground(R.drawable.os_bg_bind_item_ok_gm);
      mGoogleAccount.setHeadWord("Google");
      mGoogleAccount.setFootWord(getString(R.string.gm_bind_type_bound));
      mGoogleAccount.setImage(R.drawable.ic_login_google_black);
      isBindGoogle = true;
    }
    if (bindLineAccount.isEmpty()) {
      mLineAccount.setImage(R.drawable.ic_login_line);
      mLineAccount.setItemBackground(R.drawable.os_bg_bind_item_gm);
      mLineAccount.setHeadWord("LINE");
      mLineAccount.setFootWord(getString(R.string.gm_bind_type_bind));
      isBindLine = false;
    } else {
      mLineAccount.setItemBackground(R.drawable.os_bg_bind_item_ok_gm);
      mLineAccount.setHeadWord("LINE");
      mLineAccount.setImage(R.drawable.ic_login_line_black);
      mLineAccount.setFootWord(getString(R.string.gm_bind_type_bound));
      isBindLine = true;
    }
  }

  /**
   * Scans the account list linearly and returns the info of the first entry whose type equals the
   * argument, or "" if none matches. An entry with empty info therefore counts as unbound.
   */
  private String getBindAccount(String type) {
    for (int i = 0; i < Config.getInstance().getmLoginTypeBean().getAccount_list().size(); i++) {
      if (type.equals(Config.getInstance().getmLoginTypeBean().getAccount_list().get(i)
              .getType())) {
        return Config.getInstance().getmLoginTypeBean().getAccount_list().get(i).getInfo();
      }
    }
    return "";
  }

  @Override
  public void onClick(View v) {
    // Dispatches by view id. The retry path reloads, and each provider branch acts only while its
    // isBind* flag is false.
    if (v.getId() == mTvLoad.getId()) {
      setBindData();
    } else if (v.getId() == mRegisterAccount.getId()) {
      if (!isBindEmail) {
        // Email binding hands over to GMBindFragment through redirectFragment instead of starting
        // a provider login.
        redirectFragment(new GMBindFragment());
        // The diagnostic toast appears only when auto-test status is on and an SDK activity is
        // available.
        if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
          ToastUtil.toast(GMSDK.getActivity(), "选择账号绑定");
        }
      }
    } else if (v.getId() == mFacebookAccount.getId()) {
      if (!isBindFacebook) {
        // Each provider branch sets the bind flag on EventUtils and fires its analytics event
        // before starting that provider's login helper from BaseFragment.
        EventUtils.getIntance().setBind(true);
        AfFbEvent.doEvent("fb_bind_facebook", "af_bind_facebook", "fire_bind_facebook", null, null, null);
        if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
          ToastUtil.toast(GMSDK.getActivity(), "选择Facebook绑定");
        }
        facebookLogin();
      }
    } else if (v.getId() == mGoogleAccount.getId()) {
      if (!isBindGoogle) {
        EventUtils.getIntance().setBind(true);
        AfFbEvent.doEvent("fb_bind_google", "af_bind_google", "fire_bind_google", null, null, null);
        googleLogin();
        if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
          ToastUtil.toast(GMSDK.getActivity(), "选择Google绑定");
        }

      }
    } else if (v.getId() == mLineAccount.getId()) {
      if (!isBindLine) {
        EventUtils.getIntance().setBind(true);
        AfFbEvent.doEvent("fb_bind_line", "af_bind_line", "fire_bind_line", null, null, null);
        if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {
          ToastUtil.toast(GMSDK.getActivity(), "选择Line绑定");
        }
        lineLogin();
      }
    } else if (v.getId() == mTwitter.getId()) {
      if (!isBindTwitter) {
        EventUtils.getIntance().setBind(true);
        AfFbEvent.doEvent("fb_bind_twitter", "af_bind_twitter", "fire_bind_twitter", null, null, null);
        // Unlike the other provider branches, the Twitter branch shows no auto-test toast.
        twitterLogin();
      }
    } else if (v.getId() == mBindError.getId()) {
      setBindData();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (baseActivity != null && receiveBroadCast != null) {
      // Pairs with the registration in onActivityCreated; if the view is recreated, a new receiver
      // is created and registered again.
      baseActivity.unregisterReceiver(receiveBroadCast);
    }
    AfFbEvent.doEvent("fb_viewBind_close", "af_viewBind_close", "fire_viewBind_close", null, null, null);
  }

  class ReceiveBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only intents that carry the "bind_refresh" extra trigger a reload; the extra's value is
      // not read.
      if (intent.hasExtra("bind_refresh")) {
        setBindData();
      }
    }
  }
}
