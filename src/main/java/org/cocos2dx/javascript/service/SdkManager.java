package org.cocos2dx.javascript.service;

/**
 * The channel flags. This build is the "xiaomi_union" channel: it has no OPPO game SDK, no vivo
 * union SDK, no GroMore ads and no separate permission page after the agreement.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    public boolean isOPPOGameSdk() {
        return false;
    }

    public boolean isVivoUnion() {
        return false;
    }

    public boolean isGromoreAd() {
        return false;
    }

    public boolean isNeedGetPermissions() {
        return false;
    }
}
