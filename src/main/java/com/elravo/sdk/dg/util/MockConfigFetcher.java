/*
 * Fetches a mock mediation config from the mock host and keeps it in the envoy's settings as the
 * mediation response; the callback gets true once it is kept and false on any failure.
 */
package com.elravo.sdk.dg.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.HttpResult;
import com.elravo.sdk.common.net.request.RequestBuilder;
import com.elravo.sdk.common.net.request.ResponseCallback;
import com.elravo.sdk.debug.SdkDebugEnvoyImp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class MockConfigFetcher {
    private MockConfigFetcher() {
    }

    /** Fills the template with the stored mock path and tag, as buildMockUrl does. */
    public static void fetch(@NonNull String template, @NonNull SdkDebugEnvoyImp.Callback<Boolean> callback) {
        SdkDebugEnvoyImp envoy = SdkDebugEnvoyImp.getInstance();
        String path = envoy.getSpMock();
        String tag = envoy.getMock();
        request(TextUtils.isEmpty(path) || TextUtils.isEmpty(tag) ? null : String.format(template, path, tag), callback);
    }

    /** Takes the key as the mock path, with the stored tag. */
    public static void fetchByKey(@NonNull String key, @NonNull SdkDebugEnvoyImp.Callback<Boolean> callback) {
        SdkDebugEnvoyImp envoy = SdkDebugEnvoyImp.getInstance();
        request(envoy.buildMockUrl(key, envoy.getMock()), callback);
    }

    private static void request(@Nullable String url, SdkDebugEnvoyImp.Callback<Boolean> callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onResult(false);
            return;
        }
        new HttpRequest().newCall(RequestBuilder.newBuilder().url(url).get().build())
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(RequestBuilder requestBuilder, HttpResponse httpResponse) {
                        callback.onResult(false);
                    }

                    @Override
                    public void onResponse(HttpResult httpResult) {
                        try {
                            String body = new String(httpResult.getBody().getBytes(), StandardCharsets.UTF_8);
                            new JSONObject(body);
                            SdkDebugEnvoyImp envoy = SdkDebugEnvoyImp.getInstance();
                            envoy.set(SdkDebugEnvoyImp.KEY_MEDIATION_RESPONSE, body);
                            envoy.apply();
                            callback.onResult(true);
                        } catch (IOException | JSONException e) {
                            callback.onResult(false);
                        }
                    }
                });
    }
}
