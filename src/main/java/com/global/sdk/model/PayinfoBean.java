package com.global.sdk.model;

/**
 * Values of the create-order reply that the payment channels need: notify_url, the server's
 * order_id, the product id of channel_order_info and its developerPayload.
 */
public class PayinfoBean {

    /**
     * This bean has setters, so the code that reads the reply copies the values in one by one.
     */
    private String notify_url;
    /**
     * The server's order_id from the reply, kept here under a camel-case name.
     */
    private String orderId;
    /**
     * Holds the product id taken from channel_order_info.
     */
    private String purchaseId;
    private String developerPayload;

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
