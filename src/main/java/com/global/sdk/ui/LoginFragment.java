/*
 * Shows the first login screen with third-party, guest, last-login, account-login and
 * customer-service entries, and routes each tap to its flow after logging tracking events. A
 * loading animation is started when the view is built. On each resume, initData hides the loading
 * row and shows the login options, either at once when Config already holds a login-type bean, or
 * after a request for the last login type returns. openKeFu links the customer-service tap to
 * onResume, which logs the matching close event when the user comes back.
 */
package com.global.sdk.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandLoginMainFragment;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.SDKLog;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getName();
    private LinearLayout mFacebook, mFastLogin, mGoogle, mTwitter,mLINE;
    private LinearLayout mLast;
    private TextView mRegBind;
    private ImageView mEmail, loadingimg;

    /**
     * initData hides mLlLoading and shows mLlThirdType once the login types are known or their
     * request has finished.
     */
    private LinearLayout mLlLoading, mLlThirdType;
    private Animation operatingAnim;
    /**
     * Set when the customer-service page is opened and cleared in onResume after the close event
     * is logged, so that event fires once per opening.
     */
    private boolean openKeFu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.gm_login_normal_view, null, false);
        mFacebook = inflate.findViewById(R.id.tv_login_by_facebook);
        mFastLogin = inflate.findViewById(R.id.tv_login_by_fast);
        mGoogle = inflate.findViewById(R.id.tv_login_by_google);
        mLINE = inflate.findViewById(R.id.tv_login_by_line);
        mTwitter = inflate.findViewById(R.id.tv_login_by_twitter);
        mLast = inflate.findViewById(R.id.tv_login_by_last);
        mEmail = inflate.findViewById(R.id.gm_show_email);
        loadingimg = inflate.findViewById(R.id.iv_my_progress_loading_guaimao);
        mLlLoading = inflate.findViewById(R.id.gm_ll_thirdloginloading);
        mLlThirdType = inflate.findViewById(R.id.gm_ll_thirdlogintype);
        // Started once per view creation; initData later hides mLlLoading but does not stop this
        // animation.
        startPlayAnimator();
        setLoginType(mGoogle, mFacebook, mTwitter,mLINE, mFastLogin);

        mRegBind = inflate.findViewById(R.id.tv_accout_regbind);
        mRegBind.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG); //下划线
        mTwitter.setOnClickListener(this);
        mFacebook.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);
        mGoogle.setOnClickListener(this);
        mLINE.setOnClickListener(this);
        mRegBind.setOnClickListener(this);

        mLast.setOnClickListener(this);
        EventUtils.getIntance().setBind(false);
        return inflate;
    }

    @Override
    public void onClick(View v) {
        // Branches match on view id. Each third-party and guest branch logs a click through
        // GameHttpManager and an event through AfFbEvent before starting its flow. In auto-test
        // mode the Facebook, guest, Google and LINE branches also show a toast naming the choice.
        if (v.getId() == mFacebook.getId()) {
            GameHttpManager.logClickEvent("click", "NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON");
            AfFbEvent.doEvent("fb_selectLogin_facebook", "af_selectLogin_facebook", "fire_selectLogin_facebook", null, null, null);
            if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {//自动化测试
                ToastUtil.toast(GMSDK.getActivity(),"选择Facebook登录");
            }
            SDKLog.d(TAG,"mFacebook...");
            facebookLogin();
        } else if (v.getId() == mEmail.getId()) {//客服
            GameHttpManager.logClickEvent("click", "NORMAL_LOGIN_CS_BUTTON");
            // openKeFu is set after the page is launched, so the onResume that follows the user's
            // return logs the close event.
            goKefuNew("FromLogin");
            AfFbEvent.doEvent("fb_CS_viewAccount_open", "af_CS_viewAccount_open", "fire_CS_viewAccount_open", null, null, null);
            openKeFu = true;
            return;
        } else if (v.getId() == mFastLogin.getId()) {//游客登录
            AfFbEvent.doEvent("fb_selectLogin_guest", "af_selectLogin_guest", "fire_selectLogin_guest", null, null, null);
            if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {//自动化测试
                ToastUtil.toast(GMSDK.getActivity(),"选择游客登录");
            }
            GameHttpManager.logClickEvent("click", "NORMAL_LOGIN_VISITOR_LOGIN_BUTTON");
            redirectFragment(getFragmentByName(baseActivity, FastLoginFragment.class));

        } else if (v.getId() == mGoogle.getId()) {//google
            AfFbEvent.doEvent("fb_selectLogin_google", "af_selectLogin_google", "fire_selectLogin_google", null, null, null);
            if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {//自动化测试
                ToastUtil.toast(GMSDK.getActivity(),"选择Google登录");
            }
            GameHttpManager.logClickEvent("click", "NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON");
            googleLogin();
        } else if (v.getId() == mTwitter.getId()) {//twitter
            AfFbEvent.doEvent("fb_selectLogin_twitter", "af_selectLogin_twitter", "fire_selectLogin_twitter", null, null, null);
            GameHttpManager.logClickEvent("click", "NORMAL_LOGIN_TWITTER_LOGIN_BUTTON");
            // Unlike the other third-party branches, Twitter shows no auto-test toast.
            twitterLogin();
        }else if(v.getId() == mLINE.getId()){
            AfFbEvent.doEvent("fb_selectLogin_line", "af_selectLogin_line", "fire_selectLogin_line", null, null, null);
            if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus()) {//自动化测试
                ToastUtil.toast(GMSDK.getActivity(),"选择Line登录");
            }
            GameHttpManager.logClickEvent("click", "NORMAL_LOGIN_LINE_LOGIN_BUTTON");
            lineLogin();
        } else if (v.getId() == mRegBind.getId()) {//有账号登录
            // Orientation picks the landscape or portrait account login screen; both open through
            // redirectFragmentCantGoBack.
            if (Config.getInstance().getLandscape()){
                redirectFragmentCantGoBack(getFragmentByName(baseActivity, LandLoginMainFragment.class));
            }else {
                redirectFragmentCantGoBack(getFragmentByName(baseActivity, LoginMainFragment.class));
            }

        } else if (v.getId() == mLast.getId()) {
            doLastLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(openKeFu){
            AfFbEvent.doEvent("fb_CS_viewAccount_close", "af_CS_viewAccount_close", "fire_CS_viewAccount_close", null, null, null);
            openKeFu = false;
        }
        // Runs on every resume, including the return from customer service: the third-party login
        // flag is set to true again and the screen view is logged before initData refreshes the
        // layout.
        Config.getInstance().setThirdNeedLogin(true);
        GameHttpManager.logClickEvent("whole", "NORMAL_LOGIN_WHOLE");
        initData();
    }

    private void initData() {
        // A cached login-type bean shows the options at once with no request; while the bean stays
        // null, each resume sends a new request.
        if (Config.getInstance().getmLoginTypeBean() != null) {
            // Each view is null-checked, so a view that is not yet bound is simply left alone.
            if (mLlLoading != null) {
                mLlLoading.setVisibility(View.GONE);
            }
            if (mLlThirdType != null) {
                mLlThirdType.setVisibility(View.VISIBLE);
            }
            if (mRegBind != null) {
                mRegBind.setVisibility(View.VISIBLE);
            }

        } else {
            GmHttpManager.doGetLastLoginType(new HttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    // The callback may arrive off the UI thread, so visibility changes are posted
                    // with runOnUiThread.
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLlLoading != null) {
                                mLlLoading.setVisibility(View.GONE);
                            }
                            if (mLlThirdType != null) {
                                mLlThirdType.setVisibility(View.VISIBLE);
                            }
                            if (mRegBind != null) {
                                mRegBind.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onFail(String error) {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mLlLoading != null) {
                                mLlLoading.setVisibility(View.GONE);
                            }
                            if (mLlThirdType != null) {
                                mLlThirdType.setVisibility(View.VISIBLE);
                            }
                            if (mRegBind != null) {
                                mRegBind.setVisibility(View.VISIBLE);
                            }
                            // Only the failure path hides the last-login button; success and the
                            // cached path leave its visibility unchanged.
                            if (mLast != null) {
                                mLast.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * 开始动画效果
     */
    private void startPlayAnimator() {
        // Loads the loading animation and gives it a linear interpolator so it plays at a constant
        // rate.
        operatingAnim = AnimationUtils.loadAnimation(baseActivity, R.anim.loading_tip_guaimao);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loadingimg.startAnimation(operatingAnim);
        }
    }


}
