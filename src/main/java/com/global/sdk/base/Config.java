/*
 * Process-wide holder for the SDK's runtime state: server settings, the logged-in user and role,
 * values passed between the login and register pages, the current order and payment data, and
 * flags for the rating prompt. Other classes reach one shared instance through getInstance and
 * read or write fields with plain getters and setters. No method here validates, resets or clears
 * a field, so each one keeps whatever was last set until it is overwritten. The static helpers
 * resolve resource ids by name against the current GMSDK activity and look up another installed
 * package's icon.
 */
package com.global.sdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.global.sdk.GMSDK;
import com.global.sdk.model.FaceUserBean;
import com.global.sdk.model.GameBean;
import com.global.sdk.model.LoginTypeBean;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.model.PListBean;
import com.global.sdk.model.PayinfoBean;
import com.global.sdk.model.SettingBean;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

/**
 * In-memory runtime state of the SDK (nothing is persisted): server settings, the logged-in user,
 * the current order and a few UI flags.
 */
public class Config {
    /**
     * The full class name is used as the log tag.
     */
    private static final String TAG = Config.class.getName();

    /**
     * Stays null until the first getInstance call creates it.
     */
    private static Config mInstance;

    // 设备广告 id (GAID)
    private String ad;
    private String gameId;
    private boolean landscape;
    private boolean qoo;
    private boolean sy;

    // 服务器设置
    private SettingBean setting;
    private String settingLoginType;
    // "0" 不分享 / "1" 全部 / "2" twitter / "3" facebook
    private String settingShareType = "0";
    /**
     * Starts as "adClosed" and is only replaced through setSettingAdType.
     */
    private String settingAdType = "adClosed";
    private String mPayment;
    private String showAds;
    private String game_image_url;
    private String loginType;
    private boolean enable_no_limit_pay;
    private boolean enableRealName;
    private boolean overSeaIp;
    private boolean onlineCustomer;
    private boolean onlyFastLogin;
    private String realNameUrl;

    // 用户
    private User mUser;
    private FaceUserBean mFaceUser;
    private LoginTypeBean mLoginTypeBean;
    private GameBean mGame;
    private String role_id;
    private String user_name;

    // 登录/注册页面之间传递的数据
    private String fromPage;
    private String loginEmail;
    private String loginCaptcha;
    private boolean thirdNeedLogin;

    // 支付
    private OrderInfoBean orderInfo;
    private PayinfoBean mPayInfo;
    private PListBean mPListViBean;
    private String payCurrency;

    // 评价弹窗
    private boolean inAppFirst;
    private boolean shouldSHowAccess;

    /**
     * Builds the instance on first use. The second null check inside the lock keeps a thread that
     * waited on the lock from replacing an instance another thread has just created.
     */
    public static Config getInstance() {
        if (mInstance == null) {
            synchronized (Config.class) {
                if (mInstance == null) {
                    mInstance = new Config();
                }
            }
        }
        return mInstance;
    }

    /**
     * Launcher icon of the given package, or null when the package is not installed.
     */
    public static Drawable getIconFromPackageName(String packageName, Context context) {
        // getApplicationIcon throws NameNotFoundException for a package that is not installed.
        // That case is logged and turned into null, so callers must check the result before
        // drawing it.
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e(TAG, "icon not found: " + packageName, e);
            return null;
        }
    }

    /**
     * GMSDK.getActivity() must already be set, otherwise this throws. getIdentifier returns 0 when
     * the current package has no layout with that name, so inflating with the result needs a check
     * first.
     */
    public static int getLayoutByName(String name) {
        Context context = GMSDK.getActivity();
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Same lookup as getLayoutByName but for view ids. A name that is not found gives 0, which
     * findViewById cannot match.
     */
    public static int getIdByName(String name) {
        Context context = GMSDK.getActivity();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public boolean getLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean getQoo() {
        return qoo;
    }

    public void setQoo(boolean qoo) {
        this.qoo = qoo;
    }

    public boolean getSy() {
        return sy;
    }

    public void setSy(boolean sy) {
        this.sy = sy;
    }

    public SettingBean getSetting() {
        return setting;
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
    }

    public String getSettingLoginType() {
        return settingLoginType;
    }

    public void setSettingLoginType(String settingLoginType) {
        this.settingLoginType = settingLoginType;
    }

    public String getSettingShareType() {
        return settingShareType;
    }

    public void setSettingShareType(String settingShareType) {
        this.settingShareType = settingShareType;
    }

    public String getSettingAdType() {
        return settingAdType;
    }

    public void setSettingAdType(String settingAdType) {
        this.settingAdType = settingAdType;
    }

    public String getmPayment() {
        return mPayment;
    }

    public void setmPayment(String mPayment) {
        this.mPayment = mPayment;
    }

    public void setShowAds(String showAds) {
        this.showAds = showAds;
    }

    public void setGame_image_url(String game_image_url) {
        this.game_image_url = game_image_url;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setEnable_no_limit_pay(boolean enable_no_limit_pay) {
        this.enable_no_limit_pay = enable_no_limit_pay;
    }

    /**
     * False until a setter stores true.
     */
    public boolean getEnableRealName() {
        return enableRealName;
    }

    // 设置里的值可能为 null, 按 false 处理
    public void setEnableRealName(Boolean enableRealName) {
        this.enableRealName = enableRealName != null && enableRealName;
    }

    public boolean isOverSeaIp() {
        return overSeaIp;
    }

    public void setOverSeaIp(Boolean overSeaIp) {
        // Same null-as-false rule as setEnableRealName: null and Boolean.FALSE both store false,
        // and only a true value stores true.
        this.overSeaIp = overSeaIp != null && overSeaIp;
    }

    /**
     * The getter's name differs from the field; it reads onlineCustomer, which is false until
     * setOnlineCustomer runs.
     */
    public boolean isOnlineCustomerOpen() {
        return onlineCustomer;
    }

    /**
     * This setter takes a primitive, so, unlike setOverSeaIp, a null Boolean passed here would
     * throw when unboxed.
     */
    public void setOnlineCustomer(boolean onlineCustomer) {
        this.onlineCustomer = onlineCustomer;
    }

    public boolean isOnlyFastLogin() {
        return onlyFastLogin;
    }

    /**
     * Takes a primitive as well, so the caller must turn a missing setting into false before
     * calling.
     */
    public void setOnlyFastLogin(boolean onlyFastLogin) {
        this.onlyFastLogin = onlyFastLogin;
    }

    public String getRealNameUrl() {
        return realNameUrl;
    }

    public void setRealNameUrl(String realNameUrl) {
        this.realNameUrl = realNameUrl;
    }

    /**
     * Null until setmUser stores a user, so callers that need a logged-in user should check for
     * null first.
     */
    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    public FaceUserBean getmFaceUser() {
        return mFaceUser;
    }

    public void setmFaceUser(FaceUserBean mFaceUser) {
        this.mFaceUser = mFaceUser;
    }

    public LoginTypeBean getmLoginTypeBean() {
        return mLoginTypeBean;
    }

    public void setmLoginTypeBean(LoginTypeBean mLoginTypeBean) {
        this.mLoginTypeBean = mLoginTypeBean;
    }

    public void setmGame(GameBean mGame) {
        this.mGame = mGame;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getFromPage() {
        return fromPage;
    }

    /**
     * fromPage, loginEmail and loginCaptcha are set by one page and read by the next. Nothing
     * clears them, so a later read can still see values from an earlier visit.
     */
    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getLoginCaptcha() {
        return loginCaptcha;
    }

    public void setLoginCaptcha(String loginCaptcha) {
        this.loginCaptcha = loginCaptcha;
    }

    public boolean isThirdNeedLogin() {
        return thirdNeedLogin;
    }

    public void setThirdNeedLogin(boolean thirdNeedLogin) {
        this.thirdNeedLogin = thirdNeedLogin;
    }

    /**
     * Holds the most recently set order and is replaced by the next setOrderInfo call. A reader
     * after a new order has started gets the new one.
     */
    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public PayinfoBean getmPayInfo() {
        return mPayInfo;
    }

    public void setmPayInfo(PayinfoBean mPayInfo) {
        this.mPayInfo = mPayInfo;
    }

    public void setmPListViBean(PListBean mPListViBean) {
        this.mPListViBean = mPListViBean;
    }

    /**
     * Plain stored text; no check is made against prices or orders.
     */
    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    /**
     * inAppFirst and shouldSHowAccess both start false and change only through their setters.
     */
    public boolean isInAppFirst() {
        return inAppFirst;
    }

    public void setInAppFirst(boolean inAppFirst) {
        this.inAppFirst = inAppFirst;
    }

    public boolean isShouldSHowAccess() {
        return shouldSHowAccess;
    }

    public void setShouldSHowAccess(boolean shouldSHowAccess) {
        this.shouldSHowAccess = shouldSHowAccess;
    }
}
