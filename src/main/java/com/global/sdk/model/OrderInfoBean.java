/*
 * A mutable holder of one payment order in which every value, the price included, is kept as text.
 * There is no constructor with arguments, so each field stays null until its setter is called, and
 * no setter checks or converts its value.
 */
package com.global.sdk.model;

/**
 * The order the game asked for (GMSDK.doPay); kept in Config while the payment runs.
 */
public class OrderInfoBean {

    /**
     * The price stays a string here; nothing in this class parses it as a number.
     */
    private String productPrice;
    private String developerinfo;
    private String productId;
    private String productName;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String notifyUrl;
    /**
     * Stored as a string rather than a boolean, and set only through its setter.
     */
    private String fromNoLimitPay;

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getDeveloperinfo() {
        return developerinfo;
    }

    public void setDeveloperinfo(String developerinfo) {
        this.developerinfo = developerinfo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getFromNoLimitPay() {
        return fromNoLimitPay;
    }

    public void setFromNoLimitPay(String fromNoLimitPay) {
        this.fromNoLimitPay = fromNoLimitPay;
    }
}
