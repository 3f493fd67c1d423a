package org.cocos2dx.javascript.model;

/**
 * A click on a link to another app, as the page's navigateClick gets it.
 */
public class NavigateData {
    public String appId;
    public String path;
    public String extraData;
    public int navigateType;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setNavigateType(int navigateType) {
        this.navigateType = navigateType;
    }
}
