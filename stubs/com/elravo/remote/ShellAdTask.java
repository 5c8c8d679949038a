/*
 * Stand-in for the ad SDK's ad task (the SDK is not served by any registry): the caller type, the
 * slot key and the request info whose config URLs the debug envoy may replace.
 */
package com.elravo.remote;

public class ShellAdTask {
    private final int adCallerType;
    private String slotKey;
    private final RequestInfo requestInfo = new RequestInfo();

    public ShellAdTask(int adCallerType, String slotKey, String sceneName) {
        this.adCallerType = adCallerType;
        this.slotKey = slotKey;
        requestInfo.sceneName = sceneName;
    }

    public int getAdCallerType() {
        return adCallerType;
    }

    public String getSlotKey() {
        return slotKey;
    }

    public void forceUpdateSlotKey(String slotKey) {
        this.slotKey = slotKey;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public static class RequestInfo {
        public String sceneName;
        public String debugFetchConfigUrl;
        public String debugFetchConfigRealTimeUrl;
    }
}
