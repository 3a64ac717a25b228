/*
 * Each request method stores its call id and starts a GMSDK action, and the matching result method
 * turns the SDK's integer code or message into a string result or an exception sent to Gate under
 * that stored id. The helpers at the end pass strings straight to GMSDK without a call id. Init
 * state is kept as a string that is only set and read here.
 */
package bridgeClass;

import android.os.Message;

import com.edroity.nativebrige.Gate;
import com.global.sdk.GMSDK;
import com.global.sdk.listenner.GlobalCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges Gate calls to the GMSDK. Every request overwrites the single _callId, so only the
 * most recent pending call can receive a result sent through it; CheckPaymentCurrency answers its
 * own call id.
 */
public class GumeProxy {
    /**
     * String flag, not a boolean: it starts as "False" and is replaced by whatever
     * SetSDKInitComplete receives, with no parsing.
     */
    static String SDKInitSuccess = "False";
    /**
     * Null until the first request runs, so a result method run before any request passes null to
     * Gate.
     */
    static String _callId;

    public static void Login(String callid, String data) {
        _callId = callid;
        GMSDK.showLogin();
    }

    public static void QuickLogin(String callid, String data) {
        _callId = callid;
        GMSDK.doLogin();
    }

    public static void LoginSuccess(Message msg) {
        // msg.obj is turned into text and parsed as JSON; a null obj, text that isn't JSON or a
        // missing token field is rethrown as RuntimeException rather than reported through
        // Gate.setException.
        String result = String.valueOf(msg.obj);
        try {
            JSONObject json = new JSONObject(result);
            String token = json.getString("token");
            Gate.setResult(_callId, token);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void LoginFail(Message msg) {
        // The message is ignored, and the caller always gets the same fixed pair of strings.
        Gate.setException(_callId, "Login fail", "Gume sdk login fail");
    }

    public static void QueryBind(String callid, String data) {
        _callId = callid;
        GMSDK.doQueryBind();
    }

    /**
     * Maps the SDK code: 1 gives ISBIND, 0 gives NOTBIND and -1 gives FAILED_OF_BIND, all three as
     * results, not exceptions; any other code, such as 2, becomes an exception.
     */
    public static void QueryBindResult(int result) {
        if (result == 1) {
            Gate.setResult(_callId, "ISBIND");
        } else if (result == 0) {
            Gate.setResult(_callId, "NOTBIND");
        } else if (result == -1) {
            Gate.setResult(_callId, "FAILED_OF_BIND");
        } else {
            Gate.setException(_callId, "Unknown bind state", "Unknown bind state");
        }
    }

    public static void ShowBind(String callid, String data) {
        _callId = callid;
        GMSDK.showBind();
    }

    /**
     * Only 1 and -1 are known codes here; 0, which QueryBindResult accepts, falls through to the
     * unknown-state exception.
     */
    public static void ShowBindResult(int result) {
        if (result == 1) {
            Gate.setResult(_callId, "BIND_SUCCESS");
        } else if (result == -1) {
            Gate.setResult(_callId, "BIND_FAILED");
        } else {
            Gate.setException(_callId, "Unknown bind state", "Unknown bind state");
        }
    }

    public static void Logout(String callid, String data) {
        _callId = callid;
        GMSDK.logoutAndLogin();
    }

    /**
     * Any code other than 1, including 0 or -1, is reported as an exception.
     */
    public static void LogoutResult(int result) {
        if (result == 1) {
            Gate.setResult(_callId, "LOGOUT_SUCCESS");
        } else {
            Gate.setException(_callId, "LOGOUT FAIL", "LOGOUT FAIL");
        }
    }

    public static void Payment(String callid, String paymentDataStr) {
        _callId = callid;
        // All nine keys must be present: getString throws on a missing one before doPay is
        // reached, after _callId has already been replaced, so no result is sent for this call id.
        JSONObject data = JSONObjectUtil.fromString(paymentDataStr);
        String productName = JSONObjectUtil.getString(data, "productName");
        String productPrice = JSONObjectUtil.getString(data, "productPrice");
        String productId = JSONObjectUtil.getString(data, "productId");
        String roleId = JSONObjectUtil.getString(data, "roleId");
        String roleName = JSONObjectUtil.getString(data, "roleName");
        String serverId = JSONObjectUtil.getString(data, "serverId");
        String serverName = JSONObjectUtil.getString(data, "serverName");
        String notifyUrl = JSONObjectUtil.getString(data, "notifyUrl");
        String extra = JSONObjectUtil.getString(data, "extra");
        // Values are passed on as the strings that were read, price included, with no conversion
        // or checks here.
        Map<String, String> payParams = new HashMap<>();
        payParams.put("productName", productName);
        payParams.put("productPrice", productPrice);
        payParams.put("productId", productId);
        payParams.put("roleId", roleId);
        payParams.put("roleName", roleName);
        payParams.put("serverId", serverId);
        payParams.put("serverName", serverName);
        payParams.put("notifyUrl", notifyUrl);
        payParams.put("extra", extra);
        GMSDK.doPay(payParams);
    }

    /**
     * Unlike ShareResult, a cancel (0) is an exception here, so only 1 yields a result.
     */
    public static void PaymentResult(int result) {
        if (result == 1) {
            Gate.setResult(_callId, "PAY_SUCC");
        } else if (result == 0) {
            Gate.setException(_callId, "PAY_CANCEL", "PAY_CANCEL");
        } else if (result == -1) {
            Gate.setException(_callId, "PAY_FAILED", "PAY_FAILED");
        } else {
            Gate.setException(_callId, "Unexpected Gume Payment Error", "Unexpected Gume Payment Error");
        }
    }

    public static void SharePic(String callid, String shareData) {
        _callId = callid;
        JSONObject json = JSONObjectUtil.fromString(shareData);
        String shareTitle = JSONObjectUtil.getString(json, "title");
        String shareContent = JSONObjectUtil.getString(json, "content");
        String shareUrl = JSONObjectUtil.getString(json, "url");
        GMSDK.doCPShareLocalImage(shareTitle, shareContent, shareUrl);
    }

    /**
     * Cancel (0) counts as a result, SHARE_CANCEL, not an exception; only -1 and unknown codes
     * fail the call.
     */
    public static void ShareResult(int result) {
        if (result == 1) {
            Gate.setResult(_callId, "SHARE_SUCC");
        } else if (result == 0) {
            Gate.setResult(_callId, "SHARE_CANCEL");
        } else if (result == -1) {
            Gate.setException(_callId, "SHARE_FAILED", "SHARE_FAILED");
        } else {
            Gate.setException(_callId, "Unexpected Gume Share Error", "Unexpected Gume Share Error");
        }
    }

    public static void ShareUrl(String callid, String url) {
        _callId = callid;
        GMSDK.doShare(url);
    }

    /**
     * Stored verbatim; IsSDKInitSuccess returns it and ignores its own argument.
     */
    public static void SetSDKInitComplete(String msg) {
        SDKInitSuccess = msg;
    }

    public static String IsSDKInitSuccess(String msg) {
        return SDKInitSuccess;
    }

    public static void CheckPaymentCurrency(String callid, String msg) {
        _callId = callid;
        // The callback answers this call's id, so a request started in between does not take
        // over this answer.
        GMSDK.getPurchaseList(new GlobalCallback() {
            @Override
            public void onSuccess(String s) {
                Gate.setResult(callid, s);
            }

            @Override
            public void onFailed(String s) {
                Gate.setException(callid, "CHECK_CURRENCY_FAILED", s);
            }
        });
    }

    /**
     * The three helpers below take no call id, leave _callId unchanged and send nothing back to
     * Gate.
     */
    public static void SendEvent(String eventInfo) {
        GMSDK.doEventInfo(eventInfo);
    }

    public static void OpenUrl(String url) {
        GMSDK.doOpenURLbyWeb(url);
    }

    public static void RoleDataChange(String info) {
        GMSDK.doSpot(info);
    }
}
