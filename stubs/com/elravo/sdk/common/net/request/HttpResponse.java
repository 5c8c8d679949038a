/*
 * Stand-in for the ad SDK's failed response (the SDK is not served by any registry): the status
 * code, or -1 when no connection was made, and a message.
 */
package com.elravo.sdk.common.net.request;

public class HttpResponse {
    private final int code;
    private final String message;

    public HttpResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
