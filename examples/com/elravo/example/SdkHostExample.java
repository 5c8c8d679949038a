/*
 * The start of the debug envoy: plays the ad SDK's part under Robolectric, and no more. It hands
 * the envoy a ShellAdContext, turns the switches on, runs each job and prints what came back.
 * Run: mvn -q -B test -Dtest=SdkHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.elravo.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.api.SdkConfig;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.Adn;
import com.elravo.api.delegate.IHookMaterialsListener;
import com.elravo.remote.ShellAdContext;
import com.elravo.remote.ShellAdTask;
import com.elravo.sdk.debug.SdkDebugEnvoyImp;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the debug envoy the way the ad SDK would, inside a Robolectric test, with a local HTTP
 * server answering the materials requests; each numbered step in play() sets values, calls
 * apply(), then prints what the envoy reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHostExample {
    /**
     * One slot with one mediation holding two adns, 5 at price 100 and 7 at price 300, with global
     * timeout 3000 and bidding 0; step 4 then shields 7, picks 5 as the winner and overrides the
     * timeout to 500 and bidding to 1, so each change can be read against these starting values.
     */
    private static final String MEDIATION = "{\"global_config\":{\"timeout\":\"3000\"},\"slot_configs\":[{"
            + "\"sdk_configs\":{\"bidding\":\"0\"},\"mediations\":[{\"adns\":["
            + "{\"adn_id\":\"5\",\"placement_id\":\"p-5\",\"state\":1,\"price\":100},"
            + "{\"adn_id\":\"7\",\"placement_id\":\"p-7\",\"state\":1,\"price\":300}]}]}]}";

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build base, so runs never
        // clash over a fixed port; the second argument 0 leaves the backlog to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers with a fixed 200 body whose length is declared up front, so the materials
        // listener in step 12 gets these exact bytes back as text.
        server.createContext("/hook/tencent", exchange -> {
            byte[] body = "tencent-materials-md5:9f2c".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/hook/broken", exchange -> {
            // A length of -1 sends the 503 with no body, giving step 12 a failing request.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The finally stops the server with no delay even when a step throws, so the listening
        // socket does not outlive the test.
        try {
            play(base);
        } finally {
            server.stop(0);
        }
    }

    private void play(String base) throws Exception {
        // 1. init, as the SDK does it: find the envoy by its class name and hand it the context.
        SdkConfig sdkConfig = new SdkConfig("app-key-demo");
        // mediationConfig is the same object later passed to hookMediationData and read again
        // after reapplyHookData, so the prints there show any in-place change to it.
        JSONObject mediationConfig = new JSONObject(MEDIATION);
        ShellAdContext context = new ShellAdContext(RuntimeEnvironment.getApplication(), sdkConfig, mediationConfig);
        SdkDebugEnvoy envoy = SdkDebugEnvoy.get();
        envoy.init(context);
        SdkDebugEnvoyImp imp = SdkDebugEnvoyImp.getInstance();
        print("init", "encrypt request pushed to SdkConfig = " + sdkConfig.isEncryptRequest()
                + ", shield lists = " + imp.getShieldAdnList() + " / " + imp.getShieldPidList());

        // 2. switches and floats.
        imp.setDebugEnable(true);
        imp.setLogEnable(true);
        imp.apply();
        print("switches", "debug = " + envoy.isDebugEnable() + ", log (re-read at most every 5 s) = " + envoy.isLogEnable());
        envoy.init(context); // the next start of the SDK schedules the trigger float
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Advances Robolectric's main looper by 5 seconds, running each task posted for that span,
        // so a float scheduled after init can appear on the activity built just above.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        print("trigger float", "5 s after init, on the resumed activity: " + floats(activity));
        // Looper idling moves only the emulated clock, not the wall clock, so a check timed
        // against real time needs a real wait; 5 100 ms clears the 5 s window named in the print
        // with 100 ms to spare.
        Thread.sleep(5_100);
        envoy.showTriggerFloat(activity);
        print("showTriggerFloat", "after the log switch is re-read: " + floats(activity));
        envoy.dismissTriggerFloat();
        print("dismissTriggerFloat", "floats left: " + floats(activity));
        envoy.showTriggerFloat(activity);
        envoy.releaseFloat();
        print("releaseFloat", "floats left: " + floats(activity));
        imp.setHcTestServerUrl(base + "/hc");
        imp.apply();
        print("Delegates", "debugEnable = " + SdkDebugEnvoyImp.Delegates.debugEnableDelegate.getValue()
                + ", hcUrl = " + SdkDebugEnvoyImp.Delegates.hcUrlDelegate.getValue());

        // 3. settings.
        imp.setGameAppId("game-app-1");
        imp.setTrafficType(2);
        imp.set(SdkDebugEnvoyImp.KEY_OSS_LOG_PATH, "oss://logs/demo");
        imp.setSceneNames("[\"home\",\"reward\"]");
        imp.apply();
        print("settings", "gameAppId = " + imp.getGameAppId() + ", trafficType = " + imp.getTrafficType()
                + ", ossLogPath = " + imp.getOssLogPath() + ", scenes = " + imp.getSceneNames()
                + ", V2 = " + imp.isV2Version());

        // 4. shield lists, mediation hooks, config overrides.
        imp.addShieldAdn("7");
        imp.setWinAdnSwitch(true);
        imp.setWinAdnId("5");
        imp.set(SdkDebugEnvoyImp.KEY_SSP_BODY_MOCK, "1");
        imp.set(SdkDebugEnvoyImp.KEY_GLOBAL_CONFIG_CHANGE, "{\"timeout\":\"500\"}");
        imp.set(SdkDebugEnvoyImp.KEY_SDK_CONFIG_CHANGE, "{\"bidding\":\"1\"}");
        imp.apply();
        envoy.hookMediationData(mediationConfig);
        print("hookMediationData", mediationConfig.toString());
        imp.removeShieldAdn("7");
        imp.reapplyHookData();
        // The path slot_configs[0].mediations[0].adns follows the shape of MEDIATION, so it lands
        // on the list that holds adns 5 and 7.
        print("reapplyHookData", "after adn 7 left the shield list: " + mediationConfig.optJSONArray("slot_configs")
                .optJSONObject(0).optJSONArray("mediations").optJSONObject(0).optJSONArray("adns"));
        // 5 is the id passed to setWinAdnId above and 6 appears in neither MEDIATION nor any
        // setting, giving one matching and one unrelated id.
        print("isWinAdnSetPrice", "5 -> " + envoy.isWinAdnSetPrice(5) + ", 6 -> " + envoy.isWinAdnSetPrice(6));

        // 5. request body.
        imp.set(SdkDebugEnvoyImp.KEY_MEDIATION_BODY_MOCK, "1");
        imp.set(SdkDebugEnvoyImp.KEY_MEDIATION_REQUEST_BODY, "{\"app_key\":\"body-key\"}");
        imp.apply();
        JSONObject body = new JSONObject("{\"app_key\":\"app-key-demo\",\"os\":\"android\"}");
        envoy.hookMediationRequestBody(body);
        print("hookMediationRequestBody", body + ", original kept = " + imp.get(SdkDebugEnvoyImp.KEY_MEDIATION_REQUEST_BODY_ORIGINAL));

        // 6. app key; an empty key is refused.
        imp.applyAppKey("app-key-debug");
        imp.apply();
        print("applyAppKey", sdkConfig.getAppKey());
        // No apply() follows this call, so the print reads the key as left by applyAppKey itself,
        // and resetAppKey below starts from that state.
        imp.applyAppKey("");
        print("applyAppKey(\"\")", "the mistake is ignored, key stays " + sdkConfig.getAppKey());
        imp.resetAppKey();
        imp.apply();
        print("resetAppKey", sdkConfig.getAppKey());

        // 7. mock URLs and slot keys on ad tasks.
        imp.setMockSwitch(true);
        imp.setAdTypeSwitch(true);
        imp.setAdType("3");
        imp.setSlotKey("slot-debug");
        imp.setSlotKeySwitch(true);
        imp.setSpMock("mediation_config");
        imp.setMock("case-1");
        imp.setBoolean(SdkDebugEnvoyImp.KEY_SW_MOCK_REALTIME_CONFIG, true);
        imp.set(SdkDebugEnvoyImp.KEY_MOCK_REAL_TIME_CONFIG, "rt-1");
        imp.apply();
        // task and other differ in every constructor argument, so their two prints show the hooks
        // on each side.
        ShellAdTask task = new ShellAdTask(3, "slot-real", "reward");
        envoy.hookMockkUrl(task);
        envoy.hookSlotKey(task);
        envoy.hookSlotKeyOnFetchSlotKey(task);
        print("hookMockkUrl/hookSlotKey", "config url = " + task.getRequestInfo().debugFetchConfigUrl
                + ", realtime url = " + task.getRequestInfo().debugFetchConfigRealTimeUrl + ", slot key = " + task.getSlotKey());
        ShellAdTask other = new ShellAdTask(1, "slot-other", "home");
        envoy.hookMockkUrl(other);
        print("hookMockkUrl (scene not listed)", "config url = " + other.getRequestInfo().debugFetchConfigUrl);
        print("mock URLs", "XSS = " + envoy.getDebugXSSMockUrl() + ", HC = " + envoy.getDebugHCMockUrl());

        // 8. test modes.
        imp.setTestMode(true);
        imp.setBoolean(SdkDebugEnvoyImp.KEY_SW_HC, true);
        imp.setHcXssTestServerUrl(base + "/hc-xss");
        imp.apply();
        print("test mode", "isTestModel = " + envoy.isTestModel() + ", HC native = " + envoy.isEnableHCNativeTestMode()
                + ", HC urls = " + envoy.getHCNativeTestServerUrl() + " / " + envoy.getHCXssTestServerUrl());

        // 9. process debug info.
        envoy.recordAdProcessDebugInfo("slot-debug", "request sent");
        envoy.recordAdProcessDebugInfo("slot-debug", "adn 5 filled");
        // Both calls pass true, so the second print shows what the first one left behind after its
        // clean.
        print("fetchAdProcessDebugInfo", envoy.fetchAdProcessDebugInfo("slot-debug", true)
                + " | again after clean: " + envoy.fetchAdProcessDebugInfo("slot-debug", true));

        // 10. toast.
        envoy.toastAdnShow("slot-debug", "p-5");
        // The toast goes through the main looper; idling for 2 s lets it be posted before
        // ShadowToast reads the latest text.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        print("toastAdnShow", ShadowToast.getTextOfLatestToast());

        // 11. mock config fetch: the mock host is fixed and not reachable here.
        List<Boolean> fetched = new ArrayList<>();
        imp.fetchMockConfig(fetched::add);
        // Waits until the callback adds a result or 15 s pass; if the mock host never answers,
        // fetched stays empty and the print shows [].
        waitFor(fetched::isEmpty);
        print("fetchMockConfig", "mock host not reachable here, result = " + fetched);

        // 12. materials, once from the local server and once from a failing one.
        List<String> heard = new ArrayList<>();
        IHookMaterialsListener listener = new IHookMaterialsListener() {
            @Override
            public void onHookMaterials(Adn adn, byte[] materials) {
                heard.add(adn + " -> " + new String(materials, StandardCharsets.UTF_8));
            }

            @Override
            public void onHookMaterialsFailed(Adn adn, String reason) {
                heard.add(adn + " failed: " + reason);
            }
        };
        // The property is changed between the two hookMaterials calls, with waitFor in between so
        // the first request is done before the second address is set.
        System.setProperty("elravo.hook.tencent", base + "/hook/tencent");
        envoy.hookMaterials(Adn.TENCENT, listener);
        waitFor(heard::isEmpty);
        System.setProperty("elravo.hook.tencent", base + "/hook/broken");
        envoy.hookMaterials(Adn.TENCENT, listener);
        // heard already holds the first entry, so this waits for the one from the failing server.
        waitFor(() -> heard.size() < 2);
        print("hookMaterials", heard.toString());

        // 13. hook template.
        imp.setHookTemplate(true);
        imp.setHookMaterials(true);
        envoy.hookTemplate(new JSONObject("{\"template_id\":\"t-9\"}"));
        imp.apply();
        print("hookTemplate", envoy.getHookTemplate() + ", isHookTemplate = " + envoy.isHookTemplate()
                + ", isHookMaterials = " + envoy.isHookMaterials());
    }

    /**
     * Returns the text of each TextView directly inside the activity's content frame; the bare
     * Activity built in play() sets no layout, so every label found is a float laid on top, such
     * as those FloatWindowController.show() adds.
     */
    private static List<String> floats(Activity activity) {
        List<String> labels = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView) {
                labels.add(((TextView) child).getText().toString());
            }
        }
        return labels;
    }

    /**
     * Polls every 20 ms while pending is true, idling the main looper each round so callbacks
     * posted to it can run; after 15 s it returns without error and the print shows whatever was
     * collected.
     */
    private static void waitFor(java.util.function.BooleanSupplier pending) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (pending.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Every line starts with [envoy] so the results can be picked out of the Maven output.
     */
    private static void print(String job, String result) {
        System.out.println("[envoy] " + job + ": " + result);
    }
}
