package com.taobao.accs;

/** Stand-in for the ACCS push channel settings (a push service not rebuilt here). */
public class AccsClientConfig {
    final String tag;

    private AccsClientConfig(Builder builder) {
        tag = builder.tag;
    }

    public static class Builder {
        private String tag;

        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() {
            return new AccsClientConfig(this);
        }
    }
}
