/*
 * Checks the debug envoy's life cycle and settings. It covers what init takes from stored
 * preferences and pushes into the SDK config, and the Debug and Log floats on the foreground
 * activity. It also covers staging of settings until apply, app key overrides, test-mode switches,
 * per-slot process logs, delayed toasts, and hook settings that survive a new instance.
 * Robolectric's main looper is advanced by hand to step through delayed work, and the floats
 * helper reads the labels of the views added to an activity's content.
 */
package com.elravo.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.sdk.dg.floating.LogFloatManager;
import com.elravo.sdk.dg.floating.TriggerFloatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EnvoyTest extends EnvoyTestBase {

    /**
     * Lists the text of every child of the content view, casting each to TextView, so any other
     * view added there would fail the cast; an empty list means no float is shown.
     */
    private static List<String> floats(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            labels.add(((TextView) content.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void initPushesStoredSettingsToTheSdk() {
        // Stored before init: encryption off, and two shield ADNs as a comma-separated string that
        // init splits into a list. The unset placement list comes back empty, not null.
        stored().edit().putBoolean("is_need_encrypt_request", false).putString("key_debug_shield_adn", "12,34").commit();
        init();
        assertFalse(sdkConfig.isEncryptRequest());
        assertEquals(Arrays.asList("12", "34"), envoy.getShieldAdnList());
        assertEquals(new ArrayList<String>(), envoy.getShieldPidList());
    }

    @Test
    public void encryptRequestIsOnUntilTurnedOff() {
        // A value forced on the SDK config before init is replaced, because init writes the stored
        // setting, and with nothing stored, encryption is on.
        sdkConfig.forceUpdateEncryptRequestForDebug(false);
        init();
        assertTrue(sdkConfig.isEncryptRequest());
    }

    @Test
    public void initShowsTheTriggerFloatOnTheForegroundActivity() {
        initWithDebug();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The trigger float is delayed: nothing shows after 4 seconds of looper time, and the
        // Debug label shows after 5.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(new ArrayList<String>(), floats(activity));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Debug"), floats(activity));
    }

    @Test
    public void triggerFloatWaitsForAnActivity() {
        initWithDebug();
        // Time passes with no activity at all, yet the float appears within a second of one being
        // created, so the float is still shown after the delay.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Debug"), floats(activity));
    }

    @Test
    public void floatsShowDismissAndRelease() {
        // With the log switch stored as on, a Log float joins the Debug float, in that order.
        stored().edit().putBoolean("key_debug_enable_log", true).commit();
        initWithDebug();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        envoy.showTriggerFloat(activity);
        assertEquals(Arrays.asList("Debug", "Log"), floats(activity));
        envoy.dismissTriggerFloat();
        assertEquals(new ArrayList<String>(), floats(activity));
        envoy.showTriggerFloat(activity);
        // releaseFloat removes the views and also leaves both managers with a null controller.
        envoy.releaseFloat();
        assertEquals(new ArrayList<String>(), floats(activity));
        assertNull(TriggerFloatManager.getInstance().getFloatController());
        assertNull(LogFloatManager.getInstance().getFloatController());
    }

    @Test
    public void noFloatWhileBothSwitchesAreOff() {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With debug and log both off, even an explicit show call followed by 10 seconds leaves
        // the content empty.
        envoy.showTriggerFloat(activity);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(new ArrayList<String>(), floats(activity));
    }

    @Test
    public void debugSwitchGoesThroughItsDelegateAndIsStored() {
        init();
        // Setting the value through the delegate turns on the envoy's switch and writes it under
        // key_debug_switch.
        SdkDebugEnvoyImp.Delegates.debugEnableDelegate.setValue(true);
        assertTrue(envoy.isDebugEnable());
        assertTrue(stored().getBoolean("key_debug_switch", false));
    }

    @Test
    public void settingsAreStagedUntilApply() {
        init();
        // Setters only stage values: the getters keep returning the previous ones, null and a
        // traffic type of 1, until apply.
        envoy.setGameAppId("game-1");
        envoy.setTrafficType(3);
        assertNull(envoy.getGameAppId());
        assertEquals(1, envoy.getTrafficType());
        envoy.apply();
        assertEquals("game-1", envoy.getGameAppId());
        assertEquals(3, envoy.getTrafficType());
    }

    @Test
    public void settingsFallBackBeforeInit() {
        // There is no init here, so the applied value is not returned and the getters give
        // fallbacks: null values, encryption off and lifecycle upload on.
        envoy.setGameAppId("game-1");
        envoy.apply();
        assertNull(envoy.getGameAppId());
        assertNull(envoy.get("any"));
        assertFalse(envoy.isEncryptRequestEnabled());
        assertTrue(envoy.enableAppLifecycleStatUpload());
    }

    @Test
    public void versionAndSceneNames() {
        init();
        // V2 is the default. Version and scene names are read back right after their setters with
        // no apply, and the scene JSON array becomes a list.
        assertTrue(envoy.isV2Version());
        envoy.setSceneNames("[\"home\",\"reward\"]");
        envoy.setVersion("V1");
        assertFalse(envoy.isV2Version());
        assertEquals(Arrays.asList("home", "reward"), envoy.getSceneNames());
    }

    @Test
    public void appKeyOverrideAndReset() {
        init();
        // An override needs apply to reach the SDK config. resetAppKey plus apply goes back to
        // key-1, the key the config was built with, even after a second override.
        envoy.applyAppKey("key-2");
        envoy.apply();
        assertEquals("key-2", sdkConfig.getAppKey());
        envoy.applyAppKey("key-3");
        envoy.apply();
        envoy.resetAppKey();
        envoy.apply();
        assertEquals("key-1", sdkConfig.getAppKey());
    }

    @Test
    public void emptyAppKeyIsIgnored() {
        init();
        // An empty key leaves the config's key-1 in place.
        envoy.applyAppKey("");
        assertEquals("key-1", sdkConfig.getAppKey());
    }

    @Test
    public void testModes() {
        init();
        envoy.setTestMode(true);
        envoy.setBoolean(SdkDebugEnvoyImp.KEY_SW_HC, true);
        // HC test URLs are null until apply. After it, test mode and HC native mode report the
        // staged switches, and turning both off and applying again clears them.
        envoy.setHcTestServerUrl("http://127.0.0.1/hc");
        envoy.setHcXssTestServerUrl("http://127.0.0.1/xss");
        assertNull(envoy.getHCNativeTestServerUrl());
        envoy.apply();
        assertTrue(envoy.isTestModel());
        assertTrue(envoy.isEnableHCNativeTestMode());
        assertEquals("http://127.0.0.1/hc", envoy.getHCNativeTestServerUrl());
        assertEquals("http://127.0.0.1/xss", envoy.getHCXssTestServerUrl());
        envoy.setTestMode(false);
        envoy.setBoolean(SdkDebugEnvoyImp.KEY_SW_HC, false);
        envoy.apply();
        assertFalse(envoy.isTestModel());
        assertFalse(envoy.isEnableHCNativeTestMode());
    }

    @Test
    public void processDebugInfoIsRecordedAndCleaned() {
        initWithDebug();
        // Each record is prefixed with a newline, a ten-character date part and a twelve-character
        // time part. Fetching without cleaning returns the text and keeps it; fetching with
        // cleaning returns it once more, after which the result is null.
        envoy.recordAdProcessDebugInfo("slot", "request");
        envoy.recordAdProcessDebugInfo("slot", "filled");
        String info = envoy.fetchAdProcessDebugInfo("slot", false);
        assertTrue(info.matches("\n[-0-9]{10} [:.0-9]{12} request\n[-0-9]{10} [:.0-9]{12} filled"));
        assertEquals(info, envoy.fetchAdProcessDebugInfo("slot", true));
        assertNull(envoy.fetchAdProcessDebugInfo("slot", true));
    }

    @Test
    public void processDebugInfoNeedsTheDebugSwitch() {
        init();
        // The record is made while debug is off, so nothing is kept, and turning debug on later
        // finds nothing.
        envoy.recordAdProcessDebugInfo("slot", "request");
        envoy.setDebugEnable(true);
        assertNull(envoy.fetchAdProcessDebugInfo("slot", false));
    }

    @Test
    public void adnShowToastsAfterTwoSeconds() {
        initWithDebug();
        // The toast is posted with a delay: none right away, and "slot::pid" after 2 seconds of
        // looper time.
        envoy.toastAdnShow("slot-1", "pid-1");
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("slot-1::pid-1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noToastWithDebugOff() {
        init();
        // With debug off, no toast appears even after 3 seconds.
        envoy.toastAdnShow("slot-1", "pid-1");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hookTemplateOutlivesTheProcess() throws Exception {
        init();
        // The hook template and both hook switches are set on one instance. newEnvoy then replaces
        // it as a new process would, and init must restore them from storage.
        envoy.hookTemplate(new JSONObject("{\"template_id\":\"t-9\"}"));
        envoy.setHookTemplate(true);
        envoy.setHookMaterials(true);
        envoy.apply();
        newEnvoy();
        init();
        assertEquals("t-9", envoy.getHookTemplate().optString("template_id"));
        assertTrue(envoy.isHookTemplate());
        assertTrue(envoy.isHookMaterials());
    }
}
