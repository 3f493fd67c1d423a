/*
 * Carries the fields of a login request as public strings that fastjson writes under their own
 * names; the setters only assign, and unset fields stay null.
 */
package org.cocos2dx.javascript.model;

/**
 * The device as the login request sends it; fastjson writes the public fields.
 */
public class User {
    public String openid;
    public String channel;
    /**
     * app_id keeps its underscore, so it is written as app_id, and its setter is setApp_id to
     * match.
     */
    public String app_id;
    public String idfa;
    public String mac;
    public String sdkver;
    public String osver;
    public String model;
    public String brand;
    public String net;

    /**
     * No setter checks its value, so null passes straight through.
     */
    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setNet(String net) {
        this.net = net;
    }
}
