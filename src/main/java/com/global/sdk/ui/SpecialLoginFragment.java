/*
 * Shows the last saved account and, after a 3-second countdown, logs it in automatically with its
 * stored token. onCreate reads the last user into mUserInfo. onActivityCreated then either starts
 * the loading animation and TimeCount or, with no saved user, redirects straight to the login
 * entry screen. When the countdown finishes, a token login is followed by a game URL request:
 * success reports code 113 through CallBackManager and closes the screen, while any failure, like
 * the switch-account link, posts message 2 to mHandler, which redirects. Hiding the fragment or
 * destroying its view cancels the countdown, and showing it again restarts it.
 */
package com.global.sdk.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandAddAccountFragment;
import com.global.sdk.landui.LandLoginMainFragment;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.EventUtils;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

/**
 * 上次登录的账号直接登录
 */

public class SpecialLoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SpecialLoginFragment.class.getName();

    public TextView changeAccount_TV;
    public TextView hasAccount_TV;
    public TextView createAccount_TV;
    private ImageView loadingimg ;

    /**
     * Single countdown shared by the lifecycle callbacks; each start runs the whole 3 seconds
     * again, and each cancel stops the automatic login from firing.
     */
    private TimeCount mTimeCount ;

    private LinearLayout hasAccount_LL ;

    /**
     * Last saved user, read once in onCreate. Null means there is nothing to log in automatically;
     * otherwise its login type and token feed the token login in TimeCount.onFinish.
     */
    private User mUserInfo ;

    private ImageView logo_IV ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Total and interval are both 3000 ms, so the timer amounts to one 3-second delay before
        // onFinish.
        mTimeCount = new TimeCount(3000, 3000);
        mUserInfo = FileUserInfoManager.getInstance().getLastUser() ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gm_login_special, null, false);
        hasAccount_TV = view.findViewById(R.id.tv_special_login_by_already_count);
        changeAccount_TV = view.findViewById(R.id.tv_special_login_change_account);
        hasAccount_LL = view.findViewById(R.id.ll_special_login_by_already_count) ;
        loadingimg = view.findViewById(R.id.iv_my_progress_loading_guaimao) ;

        changeAccount_TV.setOnClickListener(this);
        hasAccount_LL.setOnClickListener(this) ;

        AfFbEvent.doEvent("fb_auto_viewLogin", "af_auto_viewLogin", "fire_auto_viewLogin",
                null, null, null);
        //设置不需要绑定
        EventUtils.getIntance().setBind(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        if (mUserInfo != null) {
            hasAccount_TV.setText(FileUserInfoManager.getInstance().getLastUser().getUid());
            //设置动画并进行整个动画的播放
            startPlayAnimator();

            Log.d(TAG, "mTimeCount is null ?? " + mTimeCount);
            if (mTimeCount == null) {
                mTimeCount = new TimeCount(3000, 3000);
            }
            mTimeCount.start();
        }else{
            // Without a saved user there is nothing to show, so the fragment is replaced at once;
            // mUserInfo is null here, which picks LandAddAccountFragment in landscape.
            goToLoginEntranceFragment();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume]");
        if (getView() == null) {
            return;
        }

        // The view must be focusable and focused to receive key events, or the listener below
        // never sees the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Returning true on the back key's release consumes it, so back cannot leave
                    // this screen while the countdown runs; the down event returns false and is
                    // not consumed here.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true ;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onBackPressed() {
        Log.d(TAG, "onBackPressed..");
    }

    /**
     * 开始播放动画
     */
    private void startPlayAnimator(){
        Animation animation = AnimationUtils.loadAnimation(baseActivity , R.anim.loading_tip_guaimao) ;
        animation.setInterpolator(new LinearInterpolator());
        if(animation != null) {
            loadingimg.startAnimation(animation);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "[onHiddenChanged] is hidden:" + hidden);
        // Cancelling while hidden stops the login from firing behind another fragment; showing
        // again restarts the full 3 seconds and the animation.
        if (hidden) {
            if(mTimeCount != null)
            mTimeCount.cancel();
        } else {
            if(mTimeCount == null) {
                mTimeCount = new TimeCount(3000, 3000);
            }
            mTimeCount.start();
            startPlayAnimator() ;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No automatic login once the view is gone; onActivityCreated starts the countdown again
        // for a new view.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }


    @Override
    public void onClick(View view) {

        if(view.getId() == hasAccount_LL.getId()){
            //点击已有账号不做处理
        }else if(view.getId() == changeAccount_TV.getId()){
            SDKLog.d(TAG, "点击跳转");
            Message changeAccountMsg = new Message();
            changeAccountMsg.what = 2;
            // Sent through mHandler with what = 2, so the click and the login failures share one
            // redirect path.
            mHandler.sendMessage(changeAccountMsg);
            AfFbEvent.doEvent("fb_ownLogin_auto_switchAccount", "af_ownLogin_auto_switchAccount",
                    "fire_ownLogin_auto_switchAccount", null, null, null);
        }
    }

    /**
     * 跳转至登录界面界面
     */
    private void goToLoginEntranceFragment(){
        Log.d(TAG, "[goToLoginEntranceFragment] ... ");
        // Redirecting needs a live activity; when it is null or finishing, nothing happens.
        if(baseActivity == null || baseActivity.isFinishing()){
            return ;
        }
        if (Config.getInstance().getLandscape()) {
            if(mUserInfo == null) {
                redirectFragmentCantGoBack(new LandAddAccountFragment());
            }else{
                //没有用户信息就跳转到LandAddAccountFragment，否则跳转到LandLoginMainFragment
                redirectFragmentCantGoBack(LandLoginMainFragment.newInstance("1"));
            }
        } else {
            // Portrait always opens LoginMainFragment with argument "1", whatever mUserInfo holds.
            redirectFragmentCantGoBack(LoginMainFragment.newInstance("1"));
        }
    }

    /**
     * Bound to the main looper, so redirects posted from the HTTP callbacks run on the main thread
     * whatever thread delivers them. Message 1 reports code 113 with msg.obj as text and closes;
     * message 2 redirects to login; other codes are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //登录成功！！！！
                    CallBackManager.makeCallBack(113 , String.valueOf(msg.obj));
                    dofinish();
                    break;
                case 2: //跳转到登录界面
                    goToLoginEntranceFragment();
                    break;
            }
        }
    };

    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Login proceeds only when a last user is still stored and mUserInfo has a non-empty
            // token; otherwise onFinish does nothing and the screen stays open.
            if (FileUserInfoManager.getInstance().getLastUser() != null) {
                //token存在时用token登录，再拉取游戏端的URL，成功后回调给游戏，失败则跳转到登录界面
                if(!TextUtils.isEmpty(mUserInfo.getToken())) {
                    SDKLog.e(TAG, "doTokenLogin .... ");
                    GmHttpManager.doTokenLogin(mUserInfo.getLoginType(), mUserInfo.getToken(), new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The game URL is requested only after the token login succeeds, and
                            // its response, not the login response, is what goes to the game with
                            // code 113.
                            GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    //登录成功后不允许再切换账号
                                    if(changeAccount_TV != null){
                                        // Disabling the link keeps a late click from redirecting
                                        // after success has been reported.
                                        changeAccount_TV.setClickable(false) ;
                                    }
                                    CallBackManager.makeCallBack(113 , response);
                                    dofinish();
                                }

                                @Override
                                public void onFail(String errorDes) {
                                    //登录失败
                                    Message changeAccountMsg = new Message();
                                    changeAccountMsg.what = 2;
                                    mHandler.sendMessage(changeAccountMsg);
                                }
                            });
                        }

                        @Override
                        public void onFail(String errorDes) {
                            // A failed token login takes the same path as a failed URL request:
                            // message 2, then the login entry screen.
                            Message changeAccountMsg = new Message();
                            changeAccountMsg.what = 2;
                            mHandler.sendMessage(changeAccountMsg);
                        }
                    });
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.d(TAG , "mTimeCount onTick  " + millisUntilFinished) ;
        }
    }
}
