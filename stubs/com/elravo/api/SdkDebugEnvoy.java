/*
 * Stand-in for the ad SDK's debug envoy base (the SDK is not served by any registry). The SDK
 * loads the debug module by class name, whose static block sets sInstance, and then calls it
 * through these methods.
 */
package com.elravo.api;

import android.content.Context;

import com.elravo.api.delegate.Adn;
import com.elravo.api.delegate.IHookMaterialsListener;
import com.elravo.remote.ShellAdContext;
import com.elravo.remote.ShellAdTask;

import org.json.JSONObject;

public abstract class SdkDebugEnvoy {
    private static final String IMPL_CLASS = "com.elravo.sdk.debug.SdkDebugEnvoyImp";

    protected static SdkDebugEnvoy sInstance;

    /** The debug module's instance, or null when the module is not in the app. */
    public static SdkDebugEnvoy get() {
        try {
            Class.forName(IMPL_CLASS);
        } catch (ClassNotFoundException ignore) {
        }
        return sInstance;
    }

    public abstract void init(ShellAdContext shellAdContext);

    public abstract void showTriggerFloat(Context context);

    public abstract void dismissTriggerFloat();

    public abstract void releaseFloat();

    public abstract boolean isDebugEnable();

    public abstract boolean isLogEnable();

    public abstract boolean isTestModel();

    public abstract String getHCNativeTestServerUrl();

    public abstract String getHCXssTestServerUrl();

    public abstract boolean isEnableHCNativeTestMode();

    public abstract boolean isWinAdnEnable();

    public abstract String getWinAdnId();

    public abstract boolean isWinAdnSetPrice(int price);

    public abstract boolean disableFloorPriceFilter();

    public abstract String getDebugXSSMockUrl();

    public abstract String getDebugHCMockUrl();

    public abstract boolean isHcMockOneApi();

    public abstract boolean isUcIflowXSSMockOneApi();

    public abstract boolean enableAppLifecycleStatUpload();

    public abstract boolean enableAppLifecycleTestEnv();

    public abstract void toastAdnShow(String slotKey, String adnPid);

    public abstract void recordAdProcessDebugInfo(String logKey, String value);

    public abstract String fetchAdProcessDebugInfo(String logKey, boolean clean);

    public abstract void hookMediationRequestBody(JSONObject requestBody);

    public abstract void hookMediationData(JSONObject jsonObject);

    public abstract void hookMockkUrl(ShellAdTask adTask);

    public abstract void hookMockkRealTimeConfigUrl(ShellAdTask adTask);

    public abstract void hookSlotKey(ShellAdTask adTask);

    public abstract void hookSlotKeyOnFetchSlotKey(ShellAdTask adTask);

    public abstract void hookTemplate(JSONObject template);

    public abstract JSONObject getHookTemplate();

    public abstract boolean isHookTemplate();

    public abstract boolean isHookMaterials();

    public abstract void hookMaterials(Adn adn, IHookMaterialsListener listener);
}
