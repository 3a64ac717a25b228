// Stand-in for Google Play Billing's purchase-history record (signed purchase JSON).
package com.android.billingclient.api;

/**
 * Keeps the JSON and signature unparsed, unlike the real class, which reads purchase fields from
 * the JSON.
 */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}
