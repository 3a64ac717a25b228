package com.global.sdk.model;

/**
 * Result the ESG card pay page hands to paySuccCard. resultType "1": paid more than the order,
 * "2": paid less, "3": paid exactly.
 */
public class EsgPayEndInfo {

    private String resultType;
    private String amount_text;
    private String remark;

    /**
     * This is a string code, so compare it as text ("1", "2", "3"), not as an int.
     */
    public String getResultType() {
        return resultType;
    }

    public String getAmount_text() {
        return amount_text;
    }

    public String getRemark() {
        return remark;
    }
}
