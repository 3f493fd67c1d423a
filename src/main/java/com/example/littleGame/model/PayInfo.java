/*
 * A plain holder for one pay request: four string fields, each with a getter and setter that store
 * and return the value as given, with no checks.
 */
package com.example.littleGame.model;

/**
 * A pay request from the page: type "1" is Alipay, anything else WeChat.
 */
public class PayInfo {
    /**
     * Every field starts null and stays so until its setter runs.
     */
    private String type;
    private String order_info;
    private String appId;
    private String userName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
