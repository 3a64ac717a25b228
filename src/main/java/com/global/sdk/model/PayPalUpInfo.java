package com.global.sdk.model;

/**
 * The PayPal part of the create-order reply's channel_order_info.
 */
public class PayPalUpInfo {

    //支付页面
    private String pay_url;
    /**
     * No setters: the values come only from the parsed reply, so the field names keep the reply's
     * keys.
     */
    private String token;
    private String order_id;

    public String getPay_url() {
        return pay_url;
    }

    public String getToken() {
        return token;
    }

    public String getOrder_id() {
        return order_id;
    }
}
