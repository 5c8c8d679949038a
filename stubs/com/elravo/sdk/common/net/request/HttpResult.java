/*
 * Stand-in for the ad SDK's successful result (the SDK is not served by any registry): the body.
 */
package com.elravo.sdk.common.net.request;

import java.io.IOException;

public class HttpResult {
    private final Body body;

    public HttpResult(byte[] bytes) {
        this.body = new Body(bytes);
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() throws IOException {
            return bytes;
        }
    }
}
