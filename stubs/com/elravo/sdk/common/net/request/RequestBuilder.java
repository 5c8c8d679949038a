/*
 * Stand-in for the ad SDK's request builder (the SDK is not served by any registry).
 */
package com.elravo.sdk.common.net.request;

public class RequestBuilder {
    private String url;
    private String method = "GET";

    public static RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder get() {
        method = "GET";
        return this;
    }

    public RequestBuilder build() {
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
