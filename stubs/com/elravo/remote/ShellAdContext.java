/*
 * Stand-in for the ad SDK's context handed to the debug envoy (the SDK is not served by any
 * registry): the app context, the SDK and global configs, the mediation config and the common
 * request parameters.
 */
package com.elravo.remote;

import android.content.Context;

import com.elravo.api.SdkConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ShellAdContext {
    private final Context appContext;
    private final SdkConfig sdkConfig;
    private final SdkConfig shellGlobalConfig;
    private final JSONObject mediationConfig;
    private final Map<String, String> commonParams = new HashMap<>();

    public ShellAdContext(Context appContext, SdkConfig sdkConfig, JSONObject mediationConfig) {
        this.appContext = appContext;
        this.sdkConfig = sdkConfig;
        this.shellGlobalConfig = new SdkConfig(sdkConfig.getAppKey());
        this.mediationConfig = mediationConfig;
    }

    public Context getAppContext() {
        return appContext;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public SdkConfig getShellGlobalConfig() {
        return shellGlobalConfig;
    }

    public JSONObject getMediationConfig() {
        return mediationConfig;
    }

    public String getCommonParamByKey(String key) {
        return commonParams.get(key);
    }

    public void setCommonParamByKey(String key, String value) {
        commonParams.put(key, value);
    }
}
