/*
 * Holds one chat message for the online customer view: the text or payload in data, the row type
 * in number, the time, the sender name, a url, the first image and the sending status. Only time
 * and sendingStatus have setters, so a message's content is fixed at construction while its time
 * and delivery state can change later.
 */
package com.global.sdk.model;

/**
 * One message of the online customer chat. number is the row type (1-6), sendingStatus is 0 sent,
 * 1 sending, 2 failed. For uploads data holds the byte length.
 */
public class OnlineCustomerBean {

    private String data;
    private int number;
    private String time;
    private String name;
    private String url;
    private String firstImage;
    private int sendingStatus;

    /**
     * Argument order matches the field order; nothing is checked, so any number or status value is
     * stored as given.
     */
    public OnlineCustomerBean(String data, int number, String time, String name, String url, String firstImage, int sendingStatus) {
        this.data = data;
        this.number = number;
        this.time = time;
        this.name = name;
        this.url = url;
        this.firstImage = firstImage;
        this.sendingStatus = sendingStatus;
    }

    public String getData() {
        return data;
    }

    public int getNumber() {
        return number;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public int getSendingStatus() {
        return sendingStatus;
    }

    /**
     * Accepts any int; values outside the documented 0 to 2 range are not rejected here.
     */
    public void setSendingStatus(int sendingStatus) {
        this.sendingStatus = sendingStatus;
    }
}
