package com.global.sdk.model;

import java.util.List;

/**
 * Reply of the product list request (product/list): product ids with their price text.
 */
public class PListBean {

    /**
     * Nothing here initializes the list, so it is null until a reply fills it.
     */
    private List<PurchaselistBean> purchaselist;

    public List<PurchaselistBean> getPurchaselist() {
        return purchaselist;
    }

    public static class PurchaselistBean {
        //商品id
        private String EmployID;
        //价格，如 "… VND"
        private String price;

        public String getEmployID() {
            return EmployID;
        }

        /**
         * This is display text with its currency, not a number to compute with.
         */
        public String getPrice() {
            return price;
        }
    }
}
