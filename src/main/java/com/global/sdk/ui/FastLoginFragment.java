/*
 * Confirmation dialog for guest login. Cancel logs the click, fires analytics and backs out
 * through the host activity. Confirm is throttled to once every five seconds: it shows loading,
 * then runs doFastLogin followed by doGetGameURL. On success the game URL goes to CallBackManager
 * with code 113 and the fragment finishes. A failure at either step posts message 2 to a
 * main-looper handler, which dismisses loading and shows a login-failed toast.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.ToastHelper;

public class FastLoginFragment extends BaseFragment implements View.OnClickListener {
  private static final String TAG = FastLoginFragment.class.getName();
  /**
   * Starts at 0, so the first confirm tap always passes the throttle.
   */
  private long mLastClickTime = 0;
  private final long TIME_INTERVAL = 5000;

  private TextView cancel_TV, confirm_TV;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    View rootView = inflater.inflate(R.layout.fragment_fastlogin_view, null, true);
    cancel_TV = rootView.findViewById(R.id.tv_id_card_info_tips_cancel_gm);
    confirm_TV = rootView.findViewById(R.id.tv_id_card_info_tips_confirm_gm);
    cancel_TV.setOnClickListener(this);
    confirm_TV.setOnClickListener(this);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Logged on every resume, so returning to this dialog counts as another view.
    GameHttpManager.logClickEvent("whole", "VISITOR_LOGIN_WHOLE");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == cancel_TV.getId()) {
      GameHttpManager.logClickEvent("click", "VISITOR_LOGIN_CANCEL_BUTTON");
      AfFbEvent.doEvent("fb_selectLogin_guest_cancel", "af_selectLogin_guest_cancel", "fire_selectLogin_guest_cancel", null, null, null);
      if (GMSDK.getActivity()!=null&&ConfigManager.getInstance().autoTestStatus()){
        ToastUtil.toast(GMSDK.getActivity(),"取消登录");
      }
      // Cancel goes through the host activity's back handling rather than finishing it directly.
      baseActivity.onBackPressed();
    } else if (v.getId() == confirm_TV.getId()) {
      long currentTime = System.currentTimeMillis();
      // Throttle check: the gap must be strictly greater than TIME_INTERVAL. For example, taps at
      // 10000 and 13000 ms give 3000, so the second is ignored, while a tap at 15001 ms passes.
      if ((currentTime - mLastClickTime) > TIME_INTERVAL) {
        baseActivity.showLoading();
        GameHttpManager.logClickEvent("click", "VISITOR_LOGIN_VISITOR_VISIT_BUTTON");
        GmHttpManager.doFastLogin(getActivity(), new HttpRequestCallback() {
          @Override
          public void onSuccess(String data) {
            //请求加载地址
            GameHttpManager.doGetGameURL(new HttpRequestCallback() {
              @Override
              public void onSuccess(String url) {
                // Code 113 is the same code the handler's case 1 uses, so the host receives the
                // URL the same way on either path.
                CallBackManager.makeCallBack(113,
                        url);
                dofinish();
              }

              @Override
              public void onFail(String msg) {
                // Failures are routed through mHandler so dismissing the loader and showing the
                // toast happen on the main looper.
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
              }
            });
          }

          @Override
          public void onFail(String msg) {
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);
          }
        });
        // The timestamp is recorded when the request starts, not when it finishes, so a retry
        // within five seconds of a quick failure is still ignored.
        mLastClickTime = currentTime;
      }

    }
  }


  /**
   * Bound to the main looper when the fragment is constructed. Case 1 dismisses loading, forwards
   * msg.obj as a string with code 113 and finishes; case 2 reports failure.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          baseActivity.dismissLoading();
          CallBackManager.makeCallBack(113,
                  String.valueOf(msg.obj));
          dofinish();
          break;
        case 2:
          baseActivity.dismissLoading();
          // Uses the SDK's activity for both the toast and the string resources, not this
          // fragment's own context.
          ToastHelper.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.login_failed));
          break;
      }
    }
  };

}
