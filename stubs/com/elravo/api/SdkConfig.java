/*
 * Stand-in for the ad SDK's config (the SDK is not served by any registry): holds the app key and
 * the encrypt-request flag that the debug envoy overrides.
 */
package com.elravo.api;

public class SdkConfig {
    private String appKey;
    private boolean encryptRequest = true;

    public SdkConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void forceUpdateAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isEncryptRequest() {
        return encryptRequest;
    }

    public void forceUpdateEncryptRequestForDebug(boolean encryptRequest) {
        this.encryptRequest = encryptRequest;
    }
}
