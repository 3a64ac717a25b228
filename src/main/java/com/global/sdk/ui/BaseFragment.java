/*
 * Backs the login and account screens: it switches fragments inside one container, launches
 * Facebook, Google, LINE and Twitter sign-in, and sends the returned credentials to the server to
 * log in or bind. Each sign-in starts in a *Login method, comes back through onActivityResult, and
 * ends in a do*LoginVerify method where Config.isThirdNeedLogin picks login or bind. A successful
 * login fetches the game URL, reports it through CallBackManager and finishes the host activity.
 * Network callbacks post numbered messages to mHandler for loading and toasts. onActivityCreated
 * must run first, since it creates the Facebook callback manager and Google client the sign-in
 * methods use.
 */
package com.global.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandCustomerServerFragment;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.FileUserInfoManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.model.FaceUserBean;
import com.global.sdk.model.LoginItemInfo;
import com.global.sdk.ui.kf.CustomerServerFragment;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.EventUtils;
import com.global.sdk.util.LoginInfoUtil;
import com.global.sdk.util.ToastUtil;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:Fragment基类
 */

public class BaseFragment extends Fragment{
    private static final String TAG = BaseFragment.class.getName();
    /**
     * Host activity, set in onAttach by casting the host; attaching to a host that is not a
     * BaseActivity throws ClassCastException. Navigation, loading views and string lookups all go
     * through it, and dofinish checks it for null before finishing.
     */
    protected BaseActivity baseActivity ;
    /**
     * Request codes for startActivityForResult. The three values differ, which is how
     * onActivityResult tells Google, LINE and Twitter results apart; TWITTER_SIGN_IN alone is
     * package-visible rather than private.
     */
    private static final int RC_SIGN_IN = 111;
    private static final int LINE_SIGN_IN = 222;
    static final int TWITTER_SIGN_IN = 333;
    /**
     * Created in onActivityCreated with the configured Google client id; googleLogin uses it, so
     * it is null until that callback has run.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Every UI step after a network call goes through this handler because it runs on the main
     * looper, whichever thread the HTTP callbacks use. msg.what picks the action. 1 hides
     * the loading view, sends callback 113 with String.valueOf(obj), then closes the activity. 2
     * hides the loading view and toasts obj only when obj is non-null and a global activity
     * exists. 3 only hides the loading view. 4 hides it and opens LoginErrorFragment with
     * back-stack entry.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    baseActivity.dismissLoading();
                    CallBackManager.makeCallBack(113,String.valueOf(msg.obj));
                    dofinish();
                    break;
                case 2:
                    baseActivity.dismissLoading();
                    // The cast allows a null obj; doLastLogin's game-URL failures send case 2
                    // without obj, so they only hide the loading view.
                    String string = (String) msg.obj;
                    if (GMSDK.getActivity()!=null&&string != null) {
                        ToastHelper.toast(GMSDK.getActivity(),string);
                    }
                    break;
                case 3:
                    baseActivity.dismissLoading();
                    break;
                case 4:
                    baseActivity.dismissLoading();
                    // redirectFragment adds a back-stack entry for this new fragment, so the back
                    // button returns to the screen that hit the error.
                    LoginErrorFragment loginErrorFragment = new LoginErrorFragment();
                    redirectFragment(loginErrorFragment);

                    break;
            }

        }
    };

    /**
     * Facebook SDK callback manager; onActivityResult forwards every result to it so the callback
     * registered in onActivityCreated receives Facebook login outcomes.
     */
    private CallbackManager callbackManager ;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        SDKLog.d(TAG,"[facebook]  login..suc...loginResult:"+loginResult.toString());
                        SDKLog.d(TAG,"[facebook]  login..suc...token received");
                        SDKLog.d(TAG,"[facebook]  login..suc...uid:"+loginResult.getAccessToken().getUserId());
                        SDKLog.d(TAG,"[facebook]  login..suc...applicationId:"+loginResult.getAccessToken().getApplicationId());
                        // isBind() only selects bind event names over login names; both branches
                        // continue to the same verify step below.
                        if(EventUtils.getIntance().isBind()){
                            AfFbEvent.doEvent("fb_thirdBind_facebook_success","af_thirdBind_facebook_success","fire_thirdBind_facebook_success",null,null,null);
                            if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                ToastUtil.toast(GMSDK.getActivity(),"绑定成功");
                        }else{
                            if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                ToastUtil.toast(GMSDK. getActivity(),"登陆成功");
                            AfFbEvent.doEvent("fb_thirdLogin_facebook_success","af_thirdLogin_facebook_success","fire_thirdLogin_facebook_success",null,null,null);
                        }
                        // Token, app id and user id are stored in the Config singleton rather than
                        // passed on, because doFacebookLoginVerify reads them back from there when
                        // building its bind payload.
                        FaceUserBean faceUserBean = new FaceUserBean();
                        faceUserBean.setToken(loginResult.getAccessToken().getToken());
                        faceUserBean.setAppid(loginResult.getAccessToken().getApplicationId());
                        faceUserBean.setUid(loginResult.getAccessToken().getUserId());
                        Config.getInstance().setmFaceUser(faceUserBean);
                        doFacebookLoginVerify();
                    }

                    @Override
                    public void onCancel() {
                        SDKLog.d(TAG,"[facebook]  login..cancel");
                        if(EventUtils.getIntance().isBind()) {
                            AfFbEvent.doEvent("fb_thirdBind_facebook_cancel", "af_thirdBind_facebook_cancel", "fire_thirdBind_facebook_cancel", null, null, null);
                            if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                ToastUtil.toast(GMSDK.getActivity(),"取消绑定");
                        }else{
                            AfFbEvent.doEvent("fb_thirdLogin_facebook_cancel","af_thirdLogin_facebook_cancel","fire_thirdLogin_facebook_cancel",null,null,null);
                            if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                ToastUtil.toast(GMSDK.getActivity(),"取消登录");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        SDKLog.d(TAG,"[facebook]  login..error..:"+exception);
                        // An empty message is used when no exception object is given, so the three
                        // event parameter maps never hold null; the same text goes under
                        // fb_message, af_message and fire_message.
                        String message = "";
                        if (exception != null) {
                            message = exception.toString();
                        }
                        Bundle facebookParme = new Bundle();
                        facebookParme.putString("fb_message",message);

                        Map<String,Object> afParme = new HashMap<String,Object>();
                        afParme.put("af_message",message);

                        Bundle fireParme =new Bundle();
                        fireParme.putString("fire_message",message);

                        if(EventUtils.getIntance().isBind()) {
                            if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                ToastUtil.toast(GMSDK.getActivity(),"绑定失败");
                            AfFbEvent.doEvent("fb_thirdBind_facebook_failure","af_thirdBind_facebook_failure","fire_thirdBind_facebook_failure",facebookParme,afParme,fireParme);
                        }
                        else {
                            if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                ToastUtil.toast(GMSDK.getActivity(),"登录失败");
                            AfFbEvent.doEvent("fb_thirdLogin_facebook_failure","af_thirdLogin_facebook_failure","fire_thirdLogin_facebook_failure",facebookParme,afParme,fireParme);
                        }
                    }
                });
        // The ID token is requested for the configured client id; handleSignInResult later sends
        // that token together with the same id to the server.
        String google_clientId = ConfigManager.getInstance().getGoogle_clientId();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(google_clientId)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(),gso);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API levels below 23 this overload also assigns baseActivity; onAttach(Context) below
        // assigns it on every level, and both cast the same host.
        if (Build.VERSION.SDK_INT<23){
            baseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }

    /**
     * 通过Class获取所要显示的Fragment
     * @param fragClz
     * @return
     */
    protected static <T> T getFragmentByName(Context context, Class<T> fragClz) {
        // Fragment.instantiate creates the class by reflection through its public no-argument
        // constructor, so fragClz must have one; the cast to T is unchecked.
        return (T) Fragment.instantiate(context, fragClz.getName());
    }

    protected void onBackPressed(){
        // Delegates to the host so fragment screens share the activity's back handling; before
        // attach nothing happens.
        Log.d("TAG", "[onBackPressed]");
       if (baseActivity != null) {
         baseActivity.onBackPressed();
       }
    }


    /**
     * 跳转到一个fragment，不可以返回
     * @param fragment
     */
    void redirectFragmentCantGoBack(Fragment fragment) {
        // Hides this fragment and either adds the target to the R.id.content_guaimao container or,
        // when it is already added, shows it again. No back-stack entry is recorded, so the back
        // button does not return here through the fragment manager.
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        if (!fragment.isAdded()) {
            fragmentTransaction.hide(this);
            fragmentTransaction.add(R.id.content_guaimao, fragment);
        }else{
            fragmentTransaction.hide(this);
            fragmentTransaction.show(fragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity saved its
        // state, at the cost of the change being dropped if that saved state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 跳转到一个fragment，不可以返回
     * @param fragment
     */
    void redirectFragmentCantGoBack(Fragment fragment,Bundle bundle) {
        // Same switch as the one-argument overload, followed by attaching bundle to the target.
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        if (!fragment.isAdded()) {
            fragmentTransaction.hide(this);
            fragmentTransaction.add(R.id.content_guaimao, fragment);
        }else{
            fragmentTransaction.hide(this);
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

        // Arguments are set after commit; commit only schedules the transaction, so a newly added
        // fragment has them by the time its lifecycle methods run.
        fragment.setArguments(bundle);
    }
    /**
     * 跳转到一个fragment
     * @param fragment
     */
    protected void redirectFragment(Fragment fragment) {
        // Same hide-and-show switch, but a newly added target also gets a back-stack entry, so
        // pressing back pops it and shows this fragment again. Re-showing an already-added target
        // records no entry.
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.hide(this);
            fragmentTransaction.add(R.id.content_guaimao, fragment);
            fragmentTransaction.addToBackStack(null);
        }else{
            fragmentTransaction.hide(this);
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void redirectFragment(Fragment fragment,Bundle bundle) {
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.hide(this);
            fragmentTransaction.add(R.id.content_guaimao, fragment);
            fragmentTransaction.addToBackStack(null);
        }else{
            fragmentTransaction.hide(this);
            fragmentTransaction.show(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

        // Set after commit for the same reason as in redirectFragmentCantGoBack: the scheduled
        // transaction has not yet run.
        fragment.setArguments(bundle);

    }
    /**
     * Launches the Google account chooser under RC_SIGN_IN; the result comes back through
     * onActivityResult to handleSignInResult. Any exception, including a null client when
     * onActivityCreated has not run, is reported as a cancelled Google login with the cancel
     * toast.
     */
    protected void googleLogin(){
        try{
            SDKLog.e(TAG, "开始发起Google登录");

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();

            // signOut clears the account cached by the client. It is not awaited and both
            // listeners ignore the outcome, so the chooser is started right after the request is
            // issued.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Google Sign-Out Successful


                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Google Sign-Out Failed
                        }
                    });
            startActivityForResult(signInIntent, RC_SIGN_IN);

        }catch (Exception e){
            AfFbEvent.doEvent("fb_thirdLogin_google_cancel","af_thirdLogin_google_cancel","fire_thirdLogin_google_cancel",null,null,null);
            if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                ToastUtil.toast(GMSDK.getActivity(),"取消登录");
        }

    }
    //facebook 登录，已登录时先登出再重新登录
    protected void facebookLogin(){
            // A valid current token is logged out first so the login goes through again instead of
            // keeping the existing session. Both branches request only public_profile, and the
            // outcome arrives through the FacebookCallback registered in onActivityCreated.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // Already logged in
            if (accessToken != null && !accessToken.isExpired()){
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
            }else
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));


    }
    /**
     * twitter登录
     */
    protected void twitterLogin(){
        // onActivityResult reads the token from the twitterResult extra of the returned intent and
        // passes it to doTwitterLoginVerify.
        Intent i = new Intent(baseActivity, TwitterLoginActivity.class);
        startActivityForResult(i, TWITTER_SIGN_IN);
    }

    /**
     * line登录
     */
    protected void lineLogin(){
        // Builds the LINE login intent for the configured channel with the PROFILE scope only;
        // that scope is what lets onActivityResult read the display name and user id on success.
        Intent loginIntent = LineLoginApi.getLoginIntent(baseActivity, ConfigManager.getInstance().getLine_channel(), new LineAuthenticationParams.Builder()
                .scopes(Arrays.asList(Scope.PROFILE))
                .build());
        startActivityForResult(loginIntent, LINE_SIGN_IN);

    }
    /**
     * 跳转到新的客服界面
     *
     */
    public void goKefuNew(String channel){
        // Config's orientation flag picks the landscape or portrait customer-service fragment.
        // setFrom is called after redirectFragment; the transaction is only scheduled, so the
        // value is in place before the new fragment's lifecycle runs.
        if (Config.getInstance().getLandscape()){
            LandCustomerServerFragment customerServerFragment =new LandCustomerServerFragment();
            redirectFragment(customerServerFragment);
            customerServerFragment.setFrom(channel);
        }else{
            CustomerServerFragment customerServerFragment =new CustomerServerFragment();
            redirectFragment(customerServerFragment);
            customerServerFragment.setFrom(channel);
        }

    }
    /**
     * 跳转到客服界面
     *
     */
    public void goKefu(){
        // Same choice by orientation as goKefuNew, without setting a source channel.
        if (Config.getInstance().getLandscape()){
            redirectFragment(new LandCustomerServerFragment());
        }else{
            redirectFragment(new CustomerServerFragment());
        }
    }
    /**
     * Shared shape of the four verify methods: show loading, then either log in with the
     * credential when Config.isThirdNeedLogin() is true and continue in doRecheckLogin, or bind it
     * to the current account. The Twitter token is sent as given in both modes, while the other
     * three wrap their fields in JSON for binding.
     */
    private void doTwitterLoginVerify(String token){
        baseActivity.showLoading();
        if (Config.getInstance().isThirdNeedLogin()){
            GmHttpManager.doTwitterLogin("twitter",token,new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    doRecheckLogin(string,"twitter");
                }

                @Override
                public void onFail(String string) {
                    // A failed login only hides the loading view through case 3; no toast or SDK
                    // callback is sent, so the user stays on the current screen.
                    Message msg = new Message();
                    msg.what =3;
                    mHandler.sendMessage(msg);
                }
            });
        }else {
            GmHttpManager.doAccoutBind("twitter", token, new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    // On bind success the handler hides loading and toasts the localized
                    // bind-success string, callback 701 is sent, and a com.bind.refresh broadcast
                    // with bind_refresh set to 1 goes out from the host activity.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = baseActivity.getString(R.string.gm_bind_success);
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(701);
                    if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                    Intent refreshBind = new Intent();
                    refreshBind.setAction("com.bind.refresh");
                    refreshBind.putExtra("bind_refresh", 1);
                    if (baseActivity != null) {
                        baseActivity.sendBroadcast(refreshBind);
                    }
                }

                @Override
                public void onFail(String string) {
                    // On bind failure the server's text is toasted through case 2 and callback 702
                    // is sent; a null text only hides the loading view.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = string;
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(702);
                    if (GMSDK. getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                }
            });
        }
    }
    /**
     * Login mode passes only the type string; bind mode builds its payload from the FaceUserBean
     * that the Facebook onSuccess callback stored in Config just before calling here.
     */
    private void doFacebookLoginVerify(){
        baseActivity.showLoading();
        if (Config.getInstance().isThirdNeedLogin()){
            GmHttpManager.doFacebookLogin("facebook",new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    doRecheckLogin(string,"facebook");
                }

                @Override
                public void onFail(String string) {
                    Message msg = new Message();
                    msg.what =3;
                    mHandler.sendMessage(msg);
                }
            });
        }else {
            // A JSONException is only printed, and the bind request still goes out with whichever
            // keys were added before it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("access_token",Config.getInstance().getmFaceUser().getToken());
                jsonObject.put("id",Config.getInstance().getmFaceUser().getUid());
                jsonObject.put("app_id",Config.getInstance().getmFaceUser().getAppid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GmHttpManager.doAccoutBind("facebook", jsonObject.toString(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = baseActivity.getString(R.string.gm_bind_success);
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(701);
                    if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                    Intent refreshBind = new Intent();
                    refreshBind.setAction("com.bind.refresh");
                    refreshBind.putExtra("bind_refresh", 1);
                    if (baseActivity != null) {
                        baseActivity.sendBroadcast(refreshBind);
                    }
                }

                @Override
                public void onFail(String string) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = string;
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(702);
                    if (GMSDK. getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                }
            });
        }
    }
    /**
     * Login mode sends the three LINE values as separate arguments; bind mode sends them as one
     * JSON object keyed accessToken, userID and displayName.
     */
    private void doLineLoginVerify(String accessToken,String userID,String displayName){
        baseActivity.showLoading();
        if (Config.getInstance().isThirdNeedLogin()){
            GmHttpManager.doLINELogin(accessToken,userID,displayName,"line",new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    doRecheckLogin(string,"line");
                }

                @Override
                public void onFail(String string) {
                    Message msg = new Message();
                    msg.what =3;
                    mHandler.sendMessage(msg);
                }
            });
        }else{

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken",accessToken);
                jsonObject.put("userID",userID);
                jsonObject.put("displayName",displayName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            GmHttpManager.doAccoutBind("line", jsonObject.toString(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = baseActivity.getString(R.string.gm_bind_success);
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(701);
                    if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                    Intent refreshBind = new Intent();
                    refreshBind.setAction("com.bind.refresh");
                    refreshBind.putExtra("bind_refresh", 1);
                    if (baseActivity != null) {
                        baseActivity.sendBroadcast(refreshBind);
                    }
                }

                @Override
                public void onFail(String string) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = string;
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(702);
                    if (GMSDK. getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                }
            });


        }
    }
    /**
     * Google values travel the same way; in the bind payload the Google account id goes under
     * userID, next to clientID and idToken. handleSignInResult can call this with an empty
     * idToken.
     */
    private void doGoogleLoginVerify(String account, String clientID, String idToken){

        baseActivity.showLoading();
        if (Config.getInstance().isThirdNeedLogin()){
            GmHttpManager.doGoogleLogin(account, clientID, idToken, "google", new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    doRecheckLogin(string,"google");
                }

                @Override
                public void onFail(String string) {
                    Message msg = new Message();
                    msg.what =3;
                    mHandler.sendMessage(msg);
                }
            });
        }else{

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userID",account);
                jsonObject.put("clientID",clientID);
                jsonObject.put("idToken",idToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            GmHttpManager.doAccoutBind("google", jsonObject.toString(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = baseActivity.getString(R.string.gm_bind_success);
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(701);
                    if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定成功");
                    Intent refreshBind = new Intent();
                    refreshBind.setAction("com.bind.refresh");
                    refreshBind.putExtra("bind_refresh", 1);
                    if (baseActivity != null) {
                        baseActivity.sendBroadcast(refreshBind);
                    }
                }

                @Override
                public void onFail(String string) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = string;
                    mHandler.sendMessage(msg);
                    CallBackManager.makeCallBack(702);
                    if (GMSDK. getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(), "绑定失败");
                }
            });


        }

    }

    /**
     * Second step of a third-party login: the login response is only logged, then the game URL is
     * fetched. On success the hide-loading message is queued, callback 113 carries the game-URL
     * response and the host activity finishes; on failure only the loading view is hidden.
     */
    private void doRecheckLogin(String string, String loginType) {
        SDKLog.d(TAG,"result："+string);
        GameHttpManager.doGetGameURL(new HttpRequestCallback() {
            @Override
            public void onSuccess(String string) {
                Message msg = new Message();
                msg.what =3;
                mHandler.sendMessage(msg);
                CallBackManager.makeCallBack(113,string);
                dofinish();
            }

            @Override
            public void onFail(String string) {
                Message msg = new Message();
                msg.what =3;
                mHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Automatic login with the last stored account. Two events are logged first, the first named
     * after the last server login type, so for google that is fb_lastlogin_google,
     * af_lastlogin_google and fire_lastlogin_google. With no stored user it falls back to
     * lastLogintWithThird; otherwise the stored type and token go to doTokenLogin.
     */
    void doLastLogin(){
        String lastLoginType = LoginInfoUtil.getLastLoginServerType();
        AfFbEvent.doEvent("fb_lastlogin_" + lastLoginType,
                "af_lastlogin_" + lastLoginType,
                "fire_lastlogin_" + lastLoginType,
                null, null, null);
        AfFbEvent.doEvent("fb_auto_viewLogin","af_auto_viewLogin","fire_auto_viewLogin",null,null,null);
        baseActivity.showLoading();
        if (FileUserInfoManager.getInstance().getLastUser()==null){
            lastLogintWithThird();
        } else {
            GmHttpManager.doTokenLogin(FileUserInfoManager.getInstance().getLastUser().getLoginType(),FileUserInfoManager.getInstance().getLastUser().getToken(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String string) {
                    // Token login succeeded, so the game URL is fetched; success ends in callback
                    // 113 and finishing the host, as in doRecheckLogin.
                    GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String string) {
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                            CallBackManager.makeCallBack(113, string);
                            dofinish();
                        }

                        @Override
                        public void onFail(String string) {
                            // No obj is set, so case 2 only hides the loading view.
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                    });

                }

                @Override
                public void onFail(String string) {
                    // Token-login failure is handled on the UI thread. When the last login type in
                    // Config is login, the same stored type and token are tried once more; any
                    // other type, or a missing type bean, hands over to lastLogintWithThird and
                    // the stored third-party method.
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Config.getInstance().getmLoginTypeBean()!=null&&Config.getInstance().getmLoginTypeBean().getLast_login_type().equals("login")){
                                AfFbEvent.doEvent("fb_submitLogin_account","af_submitLogin_account","fire_submitLogin_account",null,null,null);
                                GmHttpManager.doTokenLogin(FileUserInfoManager.getInstance().getLastUser().getLoginType(),FileUserInfoManager.getInstance().getLastUser().getToken(), new HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(String string) {
                                        GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                                            @Override
                                            public void onSuccess(String string) {
                                                Message msg = new Message();
                                                msg.what = 3;
                                                mHandler.sendMessage(msg);
                                                CallBackManager.makeCallBack(113, string);
                                                dofinish();
                                            }

                                            @Override
                                            public void onFail(String string) {
                                                Message msg = new Message();
                                                msg.what = 2;
                                                mHandler.sendMessage(msg);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFail(String string) {
                                        // A second failure toasts the server text through case 2,
                                        // while an error opens LoginErrorFragment through case 4.
                                        Message msg = new Message();
                                        msg.what = 2;
                                        msg.obj = string;
                                        mHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onError(String string) {
                                        super.onError(string);
                                        Message msg = new Message();
                                        msg.what = 4;
                                        msg.obj = string;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }else{
                                lastLogintWithThird();
                            }
                        }
                    });

                }

                @Override
                public void onError(String string) {
                    super.onError(string);
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = string;
                    mHandler.sendMessage(msg);
                }
            });

        }
    }

    /**
     * Restarts the last login method recorded in Config's login-type bean, defaulting to guest
     * login when there is no bean. Guest login completes here through the game URL; the four
     * third-party cases only launch their sign-in and finish later through onActivityResult. A
     * type matching no case, such as login, makes no call here.
     */
    private void lastLogintWithThird(){

        String loginType;
        if (Config.getInstance().getmLoginTypeBean()!=null){
            loginType = Config.getInstance().getmLoginTypeBean().getLast_login_type();
        }else {
            loginType = "fastlogin";
        }
        switch (loginType){
            case "fastlogin":
                AfFbEvent.doEvent("fb_selectLogin_guest","af_selectLogin_guest","fire_selectLogin_guest",null,null,null);
                if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                    ToastUtil.toast(GMSDK.getActivity(), "选择游客登录");
                // Guest login uses the fragment's activity; both failure paths only hide the
                // loading view through case 3.
                GmHttpManager.doFastLogin(getActivity(), new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String string) {
                        GameHttpManager.doGetGameURL(new HttpRequestCallback() {
                            @Override
                            public void onSuccess(String string) {
                                Message msg = new Message();
                                msg.what =3;
                                mHandler.sendMessage(msg);
                                CallBackManager.makeCallBack(113,string);
                                dofinish();

                            }

                            @Override
                            public void onFail(String string) {
                                Message msg = new Message();
                                msg.what =3;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }

                    @Override
                    public void onFail(String string) {
                        Message msg = new Message();
                        msg.what =3;
                        mHandler.sendMessage(msg);
                    }
                });

                break;
            case "facebook":
                AfFbEvent.doEvent("fb_selectLogin_facebook","af_selectLogin_facebook","fire_selectLogin_facebook",null,null,null);
                if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                    ToastUtil.toast(GMSDK.getActivity(), "选择Facebook登录");
                facebookLogin();
                break;
            case "google":
                AfFbEvent.doEvent("fb_selectLogin_google","af_selectLogin_google","fire_selectLogin_google",null,null,null);
                if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                    ToastUtil.toast(GMSDK.getActivity(), "选择Google登录");
                googleLogin();
                break;
            case "line":
                AfFbEvent.doEvent("fb_selectLogin_line","af_selectLogin_line","fire_selectLogin_line",null,null,null);
                if (GMSDK.getActivity() != null && ConfigManager.getInstance().autoTestStatus())
                    ToastUtil.toast(GMSDK.getActivity(), "选择Line登录");
                lineLogin();
                break;
            case "twitter":
                AfFbEvent.doEvent("fb_selectLogin_twitter","af_selectLogin_twitter","fire_selectLogin_twitter",null,null,null);
                twitterLogin();
                break;
        }
    }


    /**
     * 获取登录类型列表
     * @return loginTypeList
     */
    protected List<LoginItemInfo> getLoginTypList() {
        // Builds entries in a fixed order however the setting lists them: Google, Facebook,
        // account-password, LINE, guest, Twitter, numbered 1 to 6. Only the account entry is
        // always added. Matching uses contains, so the setting google,fast gives Google (1),
        // account (3) and guest (5), and an empty or null setting gives the account entry alone.
        List<LoginItemInfo> loginTypeList = new ArrayList<LoginItemInfo>();
        String loginType = Config.getInstance().getSettingLoginType();
       
        if (!TextUtils.isEmpty(loginType)){
            if (loginType.contains("google")){
                loginTypeList.add(new LoginItemInfo("google", "Google", 1, 1, R.drawable.ic_login_google));
            }
            if (loginType.contains("facebook")){
                loginTypeList.add(new LoginItemInfo("facebook", "Facebook", 2, 2, R.drawable.ic_login_facebook));
            }

        }

        LoginItemInfo loginAccount = new LoginItemInfo("login",baseActivity.getString(R.string.gm_login_find_account_account), 3, 3, R.drawable.ic_login_account);//帐号密码
        loginTypeList.add(loginAccount);
        if (!TextUtils.isEmpty(loginType)) {
            if (loginType.contains("line")){
                loginTypeList.add(new LoginItemInfo("line", "Line", 4, 4, R.drawable.ic_login_line));
            }
            if (loginType.contains("fast")){
                loginTypeList.add(new LoginItemInfo("fastlogin", baseActivity.getString(R.string.gm_login_fast), 5, 5, R.drawable.ic_login_fast));
            }

            if (loginType.contains("twitter")){
                loginTypeList.add(new LoginItemInfo("twitter", "Twitter", 6, 6, R.drawable.ic_login_twitter));
            }

        }
        
        
        
        return loginTypeList;
    }


    /**
     * Hides each view whose type is missing from the setting, with the same substring checks as
     * getLoginTypList. Views are only set to GONE, never back to visible, so an empty or null
     * setting leaves every view as it was; null views are skipped, so screens without a button can
     * pass null.
     */
    void setLoginType(View googleView,View facebookView,View twitterView,View lineView,View fastView){
        String loginType = Config.getInstance().getSettingLoginType();
        // 隐藏未开启的登录方式
        if (!TextUtils.isEmpty(loginType)) {
            if (!loginType.contains("google")){
                if (googleView != null) {
                    googleView.setVisibility(View.GONE);
                }
            }
            if (!loginType.contains("facebook")){
                if (facebookView != null) {
                    facebookView.setVisibility(View.GONE);
                }
            }
            if (!loginType.contains("line")){
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
            }
            if (!loginType.contains("fast")){
                if (fastView != null) {
                    fastView.setVisibility(View.GONE);
                }
            }
            if (!loginType.contains("twitter")){
                if (twitterView != null) {
                    twitterView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Turns the completed Google sign-in task into events and a verify call. getResult throws
     * ApiException when sign-in did not succeed, and that whole case is reported under cancel
     * event names. In every outcome a status value of 3 from EventUtils selects the thirdExpired
     * event family ahead of bind and login, and only the bind and login branches show test toasts.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            SDKLog.e(TAG, "isCanceled: " + completedTask.isCanceled());


            // A missing account or empty ID token is reported as a failure event here. A missing
            // account stops there; an empty ID token continues to the next step.
            if(account==null|| TextUtils.isEmpty(account.getIdToken())){
                if (EventUtils.getIntance().getGg_login_statue()==3) {
                    AfFbEvent.doEvent("fb_thirdExpired_google_failure", "af_thirdExpired_google_failure", "fire_thirdExpired_google_failure", null, null, null);
                } else if(EventUtils.getIntance().isBind()){
                    AfFbEvent.doEvent("fb_thirdBind_google_failure","af_thirdBind_google_failure","fire_thirdBind_google_failure",null,null,null);
                    if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(),"绑定失败");
                }else {
                    AfFbEvent.doEvent("fb_thirdLogin_google_failure","af_thirdLogin_google_failure","fire_thirdLogin_google_failure",null,null,null);
                    if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(),"登录失败");
                }

                if (account == null) {
                    return;
                }
            }
            String idToken = account.getIdToken();
            String personId = account.getId();
            SDKLog.e(TAG, "token received: " + !TextUtils.isEmpty(idToken));
            SDKLog.e(TAG, "uid: " + personId);
        
            // This is the same client id given to requestIdToken in onActivityCreated, and it is
            // sent to the server with the token.
            String google_clientId = ConfigManager.getInstance().getGoogle_clientId();

            // Both branches call doGoogleLoginVerify; only the success events depend on the token
            // being present.
            if(!TextUtils.isEmpty(idToken)) {
                if (EventUtils.getIntance().getGg_login_statue()==3){
                    AfFbEvent.doEvent("fb_thirdExpired_google_success","af_thirdExpired_google_success","fire_thirdExpired_google_success",null,null,null);
                }else if(EventUtils.getIntance().isBind()){
                    AfFbEvent.doEvent("fb_thirdBind_google_success","af_thirdBind_google_success","fire_thirdBind_google_success",null,null,null);
                    if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(),"绑定成功");
                }else {
                    AfFbEvent.doEvent("fb_thirdLogin_google_success","af_thirdLogin_google_success","fire_thirdLogin_google_success",null,null,null);
                    if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                        ToastUtil.toast(GMSDK.getActivity(),"登录成功");
                }

                doGoogleLoginVerify(personId, google_clientId, idToken);
            }else
                doGoogleLoginVerify(personId, google_clientId, idToken);
        } catch (ApiException e) {
            if (EventUtils.getIntance().getGg_login_statue()==3){
                AfFbEvent.doEvent("fb_thirdExpired_google_cancel","af_thirdExpired_google_cancel","fire_thirdExpired_google_cancel",null,null,null);
            }else if(EventUtils.getIntance().isBind()){
                AfFbEvent.doEvent("fb_thirdBind_google_cancel","af_thirdBind_google_cancel","fire_thirdBind_google_cancel",null,null,null);
                if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                ToastUtil.toast(GMSDK.getActivity(),"取消绑定");
            }else {
                if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                    ToastUtil.toast(GMSDK. getActivity(),"取消登录");
                        AfFbEvent.doEvent("fb_thirdLogin_google_cancel", "af_thirdLogin_google_cancel", "fire_thirdLogin_google_cancel", null, null, null);

            }
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed code=" + e.getLocalizedMessage());
            Log.w(TAG, "signInResult:failed code=" + e.getMessage());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);


        if (requestCode == TWITTER_SIGN_IN) {
            // A null result intent skips Twitter verification with no event or toast.
            if(data!=null)
            {
                Bundle bundle = data.getExtras();

                String result = bundle.getString("twitterResult");

                doTwitterLoginVerify(result);
            }
        }

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else if(requestCode == LINE_SIGN_IN){
            // Every LINE response code other than SUCCESS and CANCEL falls to default, which
            // reports a failure event and logs the error data.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {

                case SUCCESS:
                     {
                         if (EventUtils.getIntance().isBind()) {
                             AfFbEvent.doEvent("fb_thirdBind_line_success", "af_thirdBind_line_success", "fire_thirdBind_line_success", null, null, null);
                             if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                 ToastUtil.toast(GMSDK.getActivity(),"绑定成功");
                         } else {
                             if (GMSDK. getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                 ToastUtil.toast(GMSDK.getActivity(),"登录成功");
                             AfFbEvent.doEvent("fb_thirdLogin_line_success", "af_thirdLogin_line_success", "fire_thirdLogin_line_success", null, null, null);
                         }
            
                         // Login successful
                         String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                         // The profile is available because lineLogin requested the PROFILE scope;
                         // its user id and display name go to doLineLoginVerify with the access
                         // token.
                         String displayName = result.getLineProfile().getDisplayName();
                         String userID = result.getLineProfile().getUserId();
                         doLineLoginVerify(accessToken,userID,displayName);
                         break;
                     }
                case CANCEL:
                     {
                         if (EventUtils.getIntance().isBind()) {
                             AfFbEvent.doEvent("fb_thirdBind_line_cancel", "af_thirdBind_line_cancel", "fire_thirdBind_line_cancel", null, null, null);
                             if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                 ToastUtil.toast(GMSDK.getActivity(),"取消绑定");
                         } else {
                                 AfFbEvent.doEvent("fb_thirdLogin_line_cancel", "af_thirdLogin_line_cancel", "fire_thirdLogin_line_cancel", null, null, null);
                                 if (GMSDK. getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                     ToastUtil.toast(GMSDK.getActivity(),"取消登录");
                         }
                         // Login canceled by user
                         SDKLog.e("ERROR", "LINE Login Canceled by user.");
                         break;
                     }
                default:
                     {
                         if (EventUtils.getIntance().isBind()) {
                             AfFbEvent.doEvent("fb_thirdBind_line_failure", "af_thirdBind_line_failure", "fire_thirdBind_line_failure", null, null, null);
                             if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                 ToastUtil.toast(GMSDK.getActivity(),"绑定失败");
                         } else {
                             if (GMSDK.getActivity()!=null&& ConfigManager.getInstance().autoTestStatus())
                                 ToastUtil.toast(GMSDK.getActivity(),"登录失败");
                             AfFbEvent.doEvent("fb_thirdLogin_line_failure", "af_thirdLogin_line_failure", "fire_thirdLogin_line_failure", null, null, null);
                         }
            
                         // Login FAILED!
                         SDKLog.e("ERROR", "Login FAILED!");
                         SDKLog.e("ERROR", result.getErrorData().toString());
                     }
            }
        } 
    }
    /**
     * Opens LoginTipsFragment with the given value under the int key type, with a back-stack
     * entry; putInt unboxes the Integer, so a null type throws NullPointerException.
     */
    public void gotoYinsi(Integer type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        redirectFragment(new LoginTipsFragment(),bundle);
    }
    /**
     * Finishes the host activity only when attached; login success paths call it after callback
     * 113 so the SDK screen closes.
     */
    public void  dofinish(){
        if (baseActivity!=null)
        baseActivity.finish();
    }

}
