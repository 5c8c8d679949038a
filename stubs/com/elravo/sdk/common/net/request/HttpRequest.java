/*
 * Stand-in for the ad SDK's HTTP client (the SDK is not served by any registry): a real request
 * through HttpURLConnection on a background thread, with the callback on the main looper. A
 * non-2xx status or a connection error goes to onFailure.
 */
package com.elravo.sdk.common.net.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    private static final int TIMEOUT_MS = 10_000;

    public Call newCall(RequestBuilder builder) {
        return new Call(builder);
    }

    public static class Call {
        private final RequestBuilder builder;

        Call(RequestBuilder builder) {
            this.builder = builder;
        }

        public void enqueue(ResponseCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                HttpResponse failure;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(builder.getUrl()).openConnection();
                    connection.setRequestMethod(builder.getMethod());
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    try {
                        int code = connection.getResponseCode();
                        if (code >= 200 && code < 300) {
                            HttpResult result = new HttpResult(connection.getInputStream().readAllBytes());
                            main.post(() -> callback.onResponse(result));
                            return;
                        }
                        failure = new HttpResponse(code, connection.getResponseMessage());
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | RuntimeException e) {
                    failure = new HttpResponse(-1, String.valueOf(e));
                }
                HttpResponse response = failure;
                main.post(() -> callback.onFailure(builder, response));
            }, "elravo-http").start();
        }
    }
}
