package com.umeng.umverify.view;

/** Stand-in for the Umeng one-click sign-in page layout (a sign-in service not rebuilt here): the offsets the app sets. */
public class UMAuthUIConfig {
    public int sloganOffsetY;
    public int numFieldOffsetY;
    public int privacyOffsetY;
    public int logBtnOffsetY;

    public static class Builder {
        private final UMAuthUIConfig config = new UMAuthUIConfig();

        public Builder setSloganOffsetY(int y) {
            config.sloganOffsetY = y;
            return this;
        }

        public Builder setNumFieldOffsetY(int y) {
            config.numFieldOffsetY = y;
            return this;
        }

        public Builder setPrivacyOffsetY(int y) {
            config.privacyOffsetY = y;
            return this;
        }

        public Builder setLogBtnOffsetY(int y) {
            config.logBtnOffsetY = y;
            return this;
        }

        public UMAuthUIConfig create() {
            return config;
        }
    }
}
