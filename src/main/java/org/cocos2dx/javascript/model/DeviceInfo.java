/*
 * Holds device and account identifiers as public string fields, each with a plain setter. Nothing
 * here fills or checks them, so a field that is never set stays null.
 */
package org.cocos2dx.javascript.model;

/**
 * The device information the app collects; fastjson writes the public fields.
 */
public class DeviceInfo {
    /**
     * The field names are the keys fastjson writes, so renaming a field changes the key its value
     * appears under.
     */
    public String oaid;
    public String geo;
    public String imei;
    public String androidid;
    public String ip;
    public String ua;
    public String net;
    public String caid1;
    public String caid2;
    public String mac;
    public String model;
    public String brand;
    public String osver;
    public String sdkver;
    public String openid;
    public String userid;
    /**
     * serverOpenid is camel-cased, unlike the lower-case keys above, and fastjson writes it under
     * that exact name.
     */
    public String serverOpenid;

    /**
     * Each setter stores the value as given, null included, with no trimming or check, and returns
     * nothing, so calls cannot be chained.
     */
    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setCaid1(String caid1) {
        this.caid1 = caid1;
    }

    public void setCaid2(String caid2) {
        this.caid2 = caid2;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setServerOpenid(String serverOpenid) {
        this.serverOpenid = serverOpenid;
    }
}
