/*
 * Stand-in for the ad SDK's response callback (the SDK is not served by any registry).
 */
package com.elravo.sdk.common.net.request;

public interface ResponseCallback {
    void onFailure(RequestBuilder requestBuilder, HttpResponse httpResponse);

    void onResponse(HttpResult httpResult);
}
