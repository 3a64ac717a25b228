/*
 * Sends a game's purchase request to a payment channel. createOrder stores the order and passes
 * its fields to selectPayChannel. That method either asks the server for a channel order through
 * GameHttpManager.doCreatOrder or opens a chooser when several channels are configured. A
 * successful reply goes to savePayInfo, which stores the parsed pay info in Config and starts the
 * matching flow: Google billing, MyCard, PayPal, a web payment page or QooApp. Create-order
 * failures are posted to mHandler and shown as a toast. The singleton keeps the latest order in
 * infoBean, which savePayInfo reads and updates, so a later createOrder replaces it for any reply
 * still pending.
 */
package com.global.sdk.ui.bridge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.global.sdk.GMSDK;
import com.global.sdk.base.AfFbEvent;
import com.global.sdk.base.Config;
import com.global.sdk.landui.LandPayActivity;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.CallBackManager;
import com.global.sdk.manager.GameHttpManager;
import com.global.sdk.model.OrderInfoBean;
import com.global.sdk.model.PayPalUpInfo;
import com.global.sdk.model.PayinfoBean;
import com.global.sdk.mycard.MyCardPay;
import com.global.sdk.ui.AppotaPayActivity;
import com.global.sdk.ui.GooglePayManager;
import com.global.sdk.ui.WebViewActivity;
import com.global.sdk.ui.dialog.PayTypeDialog;
import com.global.sdk.util.PayPalUtil;
import com.global.sdk.util.StringUtils;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.gson.Gson;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建cp订单，上报数据
 */
public class CreateOrderInfo {
    /**
     * Channel keys. selectPayChannel matches them as substrings of the configured payment list,
     * and savePayInfo uses them as switch labels, so changing a value changes both routing and
     * dispatch.
     */
    public static final String _PAYTYPE_GOOGLE = "google";
    public static final String _PAYTYPE_CODAPAY = "codapay";
    public static final String _PAYTYPE_PAYPAL = "paypal";
    public static final String _PAYTYPE_MYCARD = "mycard";
    public static final String _PAYTYPE_ESGAME = "esgpay";
    public static final String _PAYTYPE_QOO = "qooapp";
    public static final String _PAYTYPE_RAZER_GOLD = "molpay";//Razer gold
    public static final String _PAYTYPE_Appota = "appota";

    /**
     * Because this value contains "esgpay", a configured list holding only this key passes the
     * _PAYTYPE_ESGAME contains check in selectPayChannel and is routed as esgpay.
     */
    public static final String _PAYTYPE_ESGAME_WALLTE = "esgpay_wallet";
    /**
     * Created lazily by getInstance and shared by every caller, so infoBean is shared too.
     */
    private static CreateOrderInfo mInstance;
    private static final String TAG = CreateOrderInfo.class.getName();
    /**
     * Order most recently passed to createOrder. savePayInfo overwrites its productId with the
     * server's productId and reads it back for Google pay.
     */
    private OrderInfoBean infoBean;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static CreateOrderInfo getInstance() {

        if (mInstance == null) {
            synchronized (CreateOrderInfo.class) {
                if (mInstance == null) {
                    mInstance = new CreateOrderInfo();
                }
            }
        }
        return mInstance;
    }

    public void createOrder(OrderInfoBean orderInfoBean) {
        // Stored before any request is sent, because the asynchronous create-order callbacks reach
        // savePayInfo, which reads this field.
        this.infoBean = orderInfoBean;
        String orderName = orderInfoBean.getProductName();//商品名
        String productPrice = orderInfoBean.getProductPrice();//商品的价格
        String roleId = orderInfoBean.getRoleId();//角色ID
        String roleName = orderInfoBean.getRoleName();//角色名字
        String serverID = orderInfoBean.getServerId();//服务器ID
        String serverName = orderInfoBean.getServerName();//服务器名字
        String cpOrderID = orderInfoBean.getDeveloperinfo();//游戏订单号
        String proId = orderInfoBean.getProductId();//watch平台的商品ID

        String notifyUrl = orderInfoBean.getNotifyUrl();//支付成功回调url
        String fromNoLimitPay = orderInfoBean.getFromNoLimitPay();//是否是无限制的支付

        selectPayChannel(orderName, productPrice, roleId, serverID, cpOrderID, proId, fromNoLimitPay, notifyUrl);
    }

    /**
     * Picks the channel: QooApp configuration wins over the payment list; otherwise the
     * comma-separated list from Config decides between a chooser, one channel, or Google when no
     * list is set.
     */
    private void selectPayChannel(final String orderName, String productPrice, final String roleId, final String serverID, final String cpOrderID, final String proId,
                                  String fromNoLimitPay, String notifyUrl) {
        // The QooApp branch creates the order without sending the initiated-checkout analytics
        // event.
        if (Config.getInstance().getQoo()) {
            GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_QOO, notifyUrl, orderName, productPrice, proId, cpOrderID, roleId, serverID, new HttpRequestCallback() {
                @Override
                public void onSuccess(String data) {
                    savePayInfo(_PAYTYPE_QOO, data);
                }

                @Override
                public void onFail(String error) {
                    // The error travels as a what == 2 message to a handler on the main looper, so
                    // the toast is shown on the main thread whatever thread runs this callback.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = error;
                    mHandler.sendMessage(msg);
                }
            });

        } else {
            String payTypes = Config.getInstance().getmPayment();
            SDKLog.i(TAG, "payTypes " + payTypes);
            if (payTypes != null) {
                //如果只有Google 和 Paypal 才需要判断是否需要只走Google支付
                if (payTypes.split(",").length == 2 && payTypes.contains(_PAYTYPE_PAYPAL) && payTypes.contains(_PAYTYPE_GOOGLE)) {
                    float v = StringUtils.toFloat(productPrice, 0.0f);
                    // Prices up to 0.99 drop PayPal; "1.00" keeps both entries and leads to the
                    // chooser.
                    if (v <= 0.99f) {
                        payTypes = payTypes.replace("paypal,", "").replace("paypal", "");
                    }
                }
                //如果Config.getInstance().mPayMent传过来的支付方式是有多个的

                if (payTypes.split(",").length > 1) {
                    showPayDialog(orderName, productPrice, proId, roleId, serverID, cpOrderID, fromNoLimitPay, notifyUrl);
                } else if (payTypes.contains(_PAYTYPE_GOOGLE)) {
                    GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_GOOGLE, notifyUrl, orderName, productPrice, proId, cpOrderID, roleId, serverID,
                            new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    savePayInfo(_PAYTYPE_GOOGLE, data);
                                    // The Google branches pass the game order number as the
                                    // analytics content id, while the other channels pass their
                                    // channel key.
                                    eventPurches(orderName, cpOrderID);
                                }

                                @Override
                                public void onFail(String error) {
                                    SDKLog.d(TAG, "doCreatOrder onFail" + error);
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = error;
                                    mHandler.sendMessage(msg);
                                }
                            });

                } else if (payTypes.contains(_PAYTYPE_MYCARD)) {
                    GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_MYCARD, notifyUrl, orderName, productPrice, proId, cpOrderID, roleId, serverID, new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {

                            savePayInfo(_PAYTYPE_MYCARD, data);
                            eventPurches(orderName, _PAYTYPE_MYCARD);
                        }

                        @Override
                        public void onFail(String error) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                        }
                    });

                } else if (payTypes.contains(_PAYTYPE_PAYPAL)) {
                    GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_PAYPAL, notifyUrl, orderName, productPrice, proId,
                            cpOrderID, roleId, serverID, new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    savePayInfo(_PAYTYPE_PAYPAL, data);
                                    eventPurches(orderName, _PAYTYPE_PAYPAL);
                                }

                                @Override
                                public void onFail(String error) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = error;
                                    mHandler.sendMessage(msg);
                                }
                            });

                } else if (payTypes.contains(_PAYTYPE_CODAPAY)) {
                    GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_CODAPAY, notifyUrl, orderName, productPrice, proId, cpOrderID, roleId, serverID, new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            savePayInfo(_PAYTYPE_CODAPAY, data);
                            eventPurches(orderName, _PAYTYPE_CODAPAY);
                        }

                        @Override
                        public void onFail(String error) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                        }
                    });

                } else if (payTypes.contains(_PAYTYPE_ESGAME)) {
                    GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_ESGAME, notifyUrl, orderName, productPrice, proId, cpOrderID, roleId, serverID, new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            savePayInfo(_PAYTYPE_ESGAME, data);
                            eventPurches(orderName, _PAYTYPE_ESGAME);
                        }

                        @Override
                        public void onFail(String error) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                        }
                    });

                } else if (payTypes.contains(_PAYTYPE_RAZER_GOLD)) {
                    GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_RAZER_GOLD, notifyUrl, orderName, productPrice, proId, cpOrderID, roleId, serverID, new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            savePayInfo(_PAYTYPE_RAZER_GOLD, data);
                            eventPurches(orderName, _PAYTYPE_RAZER_GOLD);
                        }

                        @Override
                        public void onFail(String error) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                        }
                    });

                } else if (payTypes.contains(_PAYTYPE_Appota)) {
                    // Appota creates no server order here and sends no analytics event; it only
                    // opens AppotaPayActivity.
                    Intent intent = new Intent();
                    intent.setClass(GMSDK.getActivity(), AppotaPayActivity.class);
                    GMSDK.getActivity().startActivity(intent);
                }
            } else {
                //默认如果没有配置Config.getInstance().mPayMent默认走Google 支付
                GameHttpManager.doCreatOrder(GMSDK.getActivity(), _PAYTYPE_GOOGLE, notifyUrl, orderName, productPrice, proId, cpOrderID, roleId, serverID,
                        new HttpRequestCallback() {
                            @Override
                            public void onSuccess(String data) {

                                // Same Google flow as the single-channel Google branch, used when
                                // Config returns no payment list at all.
                                savePayInfo(_PAYTYPE_GOOGLE, data);
                                eventPurches(orderName, cpOrderID);

                            }

                            @Override
                            public void onFail(String error) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = error;
                                mHandler.sendMessage(msg);
                            }
                        });
            }
        }
    }


    /**
     * Parses the server's create-order reply, stores it as the current pay info, then starts the
     * channel-specific payment. Any JSON error aborts after a stack trace and answers the game
     * with pay failed (202).
     */
    private void savePayInfo(String payType, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            PayinfoBean bean = new PayinfoBean();
            // Fields are copied, and Config's pay info replaced, only when the reply has
            // channel_order_info. Without it, Config keeps its earlier pay info and infoBean keeps
            // the caller's productId, but the channel switch still runs.
            if (jsonObject.has("channel_order_info")) {
                if (jsonObject.getJSONObject("channel_order_info").has("notify_url")) {
                    bean.setNotify_url(jsonObject.getJSONObject("channel_order_info").getString("notify_url"));
                }

                // order_id is read from the top level of the reply, not from channel_order_info.
                if (jsonObject.has("order_id")) {
                    bean.setOrderId(jsonObject.getString("order_id"));
                }

                if (jsonObject.getJSONObject("channel_order_info").has("productId")) {
                    bean.setPurchaseId(jsonObject.getJSONObject("channel_order_info").getString("productId"));
                }

                if (jsonObject.getJSONObject("channel_order_info").has("developerPayload")) {
                    bean.setDeveloperPayload(jsonObject.getJSONObject("channel_order_info").getString("developerPayload"));
                }

                //保存数据
                Config.getInstance().setmPayInfo(bean);
                //将服务器返回的productId赋值给OrderInfoBean
                if (jsonObject.getJSONObject("channel_order_info").has("productId")) {
                    // Replacing the caller's productId makes doGooglePayNew below buy the SKU the
                    // server returned.
                    infoBean.setProductId(jsonObject.getJSONObject("channel_order_info").getString("productId"));
                }
            }
            switch (payType) {
                case _PAYTYPE_GOOGLE:
                    doGooglePayNew(infoBean.getProductId());
                    break;
                case _PAYTYPE_MYCARD:
                    try {
                        // A missing AuthCode or FacReturnURL is caught here, not by the outer
                        // catch, so no MyCard payment starts and the game gets no 202 callback.
                        String authCode = new JSONObject(data).getJSONObject("channel_order_info").getString("AuthCode");
                        String facReturnUrl = new JSONObject(data).getJSONObject("channel_order_info").getString("FacReturnURL");
                        MyCardPay.getInstance().doMyCardPay(authCode, facReturnUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case _PAYTYPE_PAYPAL:
                    try {
                        // There is no break after this block, so a PayPal reply also runs the
                        // pay_url step below. If pay_url is missing, the outer catch answers 202
                        // even though PayPal has already been started.
                        PayPalUtil.startPayPal(new Gson().fromJson(new JSONObject(data).getString("channel_order_info"), PayPalUpInfo.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //PayPal之后同样打开pay_url
                case _PAYTYPE_CODAPAY:
                case _PAYTYPE_RAZER_GOLD:
                case _PAYTYPE_ESGAME:
                    // getString throws when pay_url is absent, which goes to the outer catch and
                    // sends the 202 failure callback.
                    String payUrl = new JSONObject(data).getJSONObject("channel_order_info").getString("pay_url");
                    WebViewActivity.startH5(GMSDK.getActivity(), payUrl);
                    break;
                case _PAYTYPE_QOO:
                    // The QooApp purchase uses the values parsed into bean above: productId as the
                    // product, order_id as the order id, and developerPayload as the pass-through
                    // data.
                    String developerPayload = bean.getDeveloperPayload();
                    doQooPay(bean.getPurchaseId(), bean.getOrderId(), developerPayload);
                    break;
                default:
                    // Any payType without its own case is handled as Google billing with
                    // infoBean's productId.
                    doGooglePayNew(infoBean.getProductId());
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // 202 is the code this class uses for a failed payment; 201 is cancel and 200 is
            // success.
            CallBackManager.makeCallBack(202, "pay failed");
        }

    }

    /**
     * 旧版Google支付流程，启动GooglePayManager
     */
    private void doGooglePay() {
        Intent intent = new Intent(GMSDK.getActivity(), GooglePayManager.class);
        GMSDK.getActivity().startActivity(intent);
    }

    /**
     * 新版Google支付流程
     *
     * @param skuId 服务器返回的商品信息
     */
    private void doGooglePayNew(String skuId) {
        Log.d(TAG, "新版Google支付, skuID +" + skuId);
        // skuId comes from infoBean, which savePayInfo may have just updated with the server's
        // productId.
        GooglePayManager.doPay(skuId);
    }

    /**
     * 走qoo支付
     *
     * @param productId //商品Id
     * @param cpOrderId //订单Id
     * @param extData   //透传信息
     */
    private void doQooPay(String productId, String cpOrderId, String extData) {
        Log.d("测试", "QOO 支付 productId=" + productId + "cpOrderId" + cpOrderId + "developerPayload" + extData);
        // The outcome is reported to the game through CallBackManager: 200 with order details on
        // completion, 202 on error and 201 on cancel.
        QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
            /**
             * 支付成功
             */
            @Override
            public void onComplete(String result) {
                JSONObject data;
                try {
                    // A result without a "data" object throws here, is caught at the outer catch,
                    // and sends the game no callback at all.
                    data = new JSONObject(result).getJSONObject("data");
                    //购买成功后会有token值
                    String purchaseId = data.optString("purchase_id");
                    String purchaseToken = data.optString("token");

                    // Consumption is requested before success is reported, but its result is not
                    // awaited: the 200 callback below is sent whatever consume later returns.
                    consumePurchase(purchaseToken, purchaseId);
                    Log.d("测试", "product_id=" + data.optString("product_id") + "Consumed");
                    //支付成功后，记得关闭Qoo支付框
                    QooAppOpenSDK.getInstance().closePaymentUI();
                    //通知游戏支付成功
                    JSONObject message = new JSONObject();
                    try {
                        //透传信息
                        message.put("extra", Config.getInstance().getOrderInfo().getDeveloperinfo());
                        Log.d("测试", "extra=" + Config.getInstance().getOrderInfo().getDeveloperinfo());
                        //价格
                        message.put("price", Config.getInstance().getOrderInfo().getProductPrice());
                        //商品ID
                        message.put("productId", Config.getInstance().getOrderInfo().getProductId());
                        //产品名字
                        message.put("productName", Config.getInstance().getOrderInfo().getProductName());
                        //游戏角色id
                        message.put("roleId", Config.getInstance().getOrderInfo().getRoleId());
                        //游戏角色名字
                        message.put("roleName", Config.getInstance().getOrderInfo().getRoleName());
                        //角色服务器id
                        message.put("serverId", Config.getInstance().getOrderInfo().getServerId());
                        //角色服务器名字
                        message.put("serverName", Config.getInstance().getOrderInfo().getServerName());
                        //回调方法
                        CallBackManager.makeCallBack(200, message.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                // Any QooApp purchase error is reported to the game as a failure.
                Log.i(TAG, "Purchase onError");
                CallBackManager.makeCallBack(202, "pay failed");
            }

            @Override
            public void onCancel() {
                // A user cancel gets its own code, 201, separate from failure.
                Log.i(TAG, "Purchase cancel");
                CallBackManager.makeCallBack(201, "pay cancel");
            }
        }, GMSDK.getActivity(), productId, cpOrderId, extData);
    }

    /**
     * 购买后需要消耗购买信息
     */
    public void consumePurchase(String purchaseToken, String purchaseId) {
        // The SDK call takes purchaseId before purchaseToken, the reverse of this method's
        // parameter order.
        QooAppOpenSDK.getInstance().consume(new QooAppCallback() {
            @Override
            public void onSuccess(String result) {
                // Closing the payment UI here as well covers the case where consumption finishes
                // after onComplete has already closed it.
                Log.d("测试", "response = " + result);
                //支付成功后，记得关闭Qoo支付框
                QooAppOpenSDK.getInstance().closePaymentUI();
            }

            @Override
            public void onError(String result) {
                // A consume error is only logged; the game has already been told the payment
                // succeeded.
                Log.e("测试", "error = " + result);
            }
        }, purchaseId, purchaseToken);
    }

    /**
     * fb、Appsflyer、Firebase
     * 事件统计
     */
    private void eventPurches(String productName, String contentId) {
        // FB
        Bundle parameters = new Bundle();
        // The same two values go to Facebook, AppsFlyer and Firebase, each under its own key
        // prefix.
        parameters.putString("fb_content_type", productName);
        parameters.putString("fb_content_id", contentId);

        // AppsFlyer
        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_content_type", productName);
        afParams.put("af_content_id", contentId);

        // firebase
        Bundle fireParams = new Bundle();
        fireParams.putString("fire_content_type", productName);
        fireParams.putString("fire_content_id", contentId);

        // Records an initiated-checkout event, passing each platform its own event name and
        // parameter set.
        AfFbEvent.doEvent(
                "fb_initiated_checkout",
                "af_initiated_checkout",
                "fire_initiated_checkout",
                parameters,
                afParams,
                fireParams
        );
    }

    /**
     * 支付方式超过1种时，显示支付方式选择界面
     */
    private void showPayDialog(final String orderName, final String productPrice, final String productId, final String roleId, final String serverId, String cpOrderID, String fromNoLimitPay,
                               String notifyUrl) {

        // Packs the order into the JSON string the chooser reads. Note the lower-case "roleid" and
        // "serverid" keys, and the game order number stored under "extra".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productName", orderName);
            jsonObject.put("productId", productId);
            jsonObject.put("price", productPrice);
            jsonObject.put("roleid", roleId);
            jsonObject.put("serverid", serverId);
            jsonObject.put("extra", cpOrderID);
            jsonObject.put("notifyUrl", notifyUrl);
            jsonObject.put("fromNoLimitPay", fromNoLimitPay);
            // Landscape games get a full LandPayActivity; portrait games get the PayTypeDialog
            // over the current activity.
            if (Config.getInstance().getLandscape()) {
                Intent intent = new Intent(GMSDK.getActivity(), LandPayActivity.class);
                intent.putExtra("payInfo", jsonObject.toString());
                GMSDK.getActivity().startActivity(intent);
            } else {
                PayTypeDialog dialog = new PayTypeDialog(GMSDK.getActivity(), jsonObject.toString());
                dialog.show();

            }

        } catch (JSONException e) {
            // On a JSON error no chooser is shown and the game gets no callback.
            e.printStackTrace();
        }

    }

    /**
     * Bound to the main looper so the toast can be raised from network callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 2 is handled, and msg.obj must then be the error String, because it is
            // cast directly.
            if (msg.what == 2) {
                String error = (String) msg.obj;
                ToastHelper.toast(GMSDK.getActivity(), error);
            }

        }
    };

}
