/*
 * Holds one Google purchase whose server notification is still owed. The four purchase values are
 * set in the constructor and can be replaced through setters. failedCount is not a constructor
 * argument, so it starts at 0, and this class only stores it; raising it is left to the caller.
 */
package com.global.sdk.model;

/**
 * A Google purchase whose server notification is still owed: the billing response code, the
 * purchase JSON, its signature, the product id and how often the notification failed.
 */
public class PayNotifyBean {

    private int responseCode;
    private String purchaseData;
    private String dataSignature;
    private String purchaseId;
    private int failedCount;

    /**
     * failedCount is not set here, so a new notice always starts with zero failures.
     */
    public PayNotifyBean(int responseCode, String purchaseData, String dataSignature, String purchaseId) {
        this.responseCode = responseCode;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.purchaseId = purchaseId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getFailedCount() {
        return failedCount;
    }

    /**
     * Stores any int as given; the count is not incremented or bounded in this class.
     */
    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

}
