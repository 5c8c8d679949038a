/*
 * Checks how the debug envoy rewrites ad data once the debug switch is stored as on. It covers a
 * mediation response (shielded ADNs and placements, a winning ADN with a forced price, global and
 * SDK config overrides), a mediation request body, and the mock config URLs and slot key of an ad
 * task. Settings either go through setters and take effect on apply, or are written to stored
 * preferences before init. Hooks then run on the shared mediation fixture or on a new task, and
 * the results are read back from it.
 */
package com.elravo.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elravo.remote.ShellAdTask;

import org.json.JSONObject;
import org.junit.Test;

public class EnvoyHookTest extends EnvoyTestBase {

    /**
     * Turns on the winning-ADN override for one ADN id with an optional placement id; apply is
     * needed because setters only stage values, as the staging test in EnvoyTest shows.
     */
    private void winAdn(String id, String pid) {
        envoy.setWinAdnSwitch(true);
        envoy.setWinAdnId(id);
        envoy.setWinPid(pid);
        envoy.apply();
    }

    @Test
    public void mediationDataIsShieldedAndWinPriced() {
        initWithDebug();
        // ADN 7 is shielded and ADN 5 is set to win with no placement id. The fixture's entries (5
        // at index 0, 7 at index 1, 5 at index 2 with state 0) should end with 7 disabled, both
        // entries of 5 enabled at price 2000, and the first of them ranked with priority 1.
        envoy.addShieldAdn("7");
        winAdn("5", null);
        envoy.hookMediationData(mediation);
        assertEquals(0, adn(1).optInt("state"));
        assertEquals(1, adn(2).optInt("state"));
        assertEquals(2000, adn(0).optInt("price"));
        assertEquals(2000, adn(2).optInt("price"));
        assertEquals(1, adn(0).optInt("rerank_priority"));
        // isWinAdnSetPrice reports true for the ADN chosen to win and false for the shielded one.
        assertTrue(envoy.isWinAdnSetPrice(5));
        assertFalse(envoy.isWinAdnSetPrice(7));
    }

    @Test
    public void winPidGoesToTheFirstMatchOnly() {
        initWithDebug();
        // A placement id narrows the win to one entry: index 0 takes p-win and price 2000, while
        // index 2, the same ADN, keeps p-8 and its price of 50.
        winAdn("5", "p-win");
        envoy.hookMediationData(mediation);
        assertEquals("p-win", adn(0).optString("placement_id"));
        assertEquals(2000, adn(0).optInt("price"));
        assertEquals("p-8", adn(2).optString("placement_id"));
        assertEquals(50, adn(2).optInt("price"));
    }

    @Test
    public void shieldedPidsComeFromStoredSettings() {
        // Written before init because the shield placement list is read from stored settings at
        // init; the value is comma-separated and covers the placements at indexes 0 and 1.
        stored().edit().putString("key_debug_shield_pid", "p-5,p-7").commit();
        initWithDebug();
        envoy.hookMediationData(mediation);
        assertEquals(0, adn(0).optInt("state"));
        assertEquals(0, adn(1).optInt("state"));
    }

    @Test
    public void mediationDataUntouchedWithDebugOff() {
        init();
        // Without the debug switch, shielding is set but the hook must leave the fixture exactly
        // as parsed. Comparing strings relies on the platform JSONObject keeping keys in insertion
        // order.
        envoy.addShieldAdn("7");
        envoy.hookMediationData(mediation);
        assertEquals(MEDIATION, mediation.toString());
        assertFalse(envoy.isWinAdnSetPrice(5));
    }

    @Test
    public void reapplyRestoresAnAdnLeftOffTheList() {
        initWithDebug();
        envoy.addShieldAdn("7");
        // reapplyHookData runs the hooks again on the mediation object passed at init, with no new
        // hookMediationData call. Removing ADN 7 and reapplying must bring its state back from 0
        // to 1, so a reapply undoes an earlier shield.
        envoy.reapplyHookData();
        assertEquals(0, adn(1).optInt("state"));
        envoy.removeShieldAdn("7");
        envoy.reapplyHookData();
        assertEquals(1, adn(1).optInt("state"));
    }

    @Test
    public void reapplyWithDebugOffEmptiesTheShieldLists() {
        // A shield list stored by an earlier run is not acted on with debug off, and reapplying
        // clears the list held in memory.
        stored().edit().putString("key_debug_shield_adn", "7").commit();
        init();
        envoy.reapplyHookData();
        assertEquals(1, adn(1).optInt("state"));
        assertTrue(envoy.getShieldAdnList().isEmpty());
    }

    @Test
    public void configOverridesWhenSspMockIsOn() throws Exception {
        initWithDebug();
        // Overrides are used with the SSP body mock switch on. The global override's padded key
        // and value (" timeout ", " 500 ") end up trimmed, and the numeric SDK override 1 is read
        // back as the string "1".
        envoy.set(SdkDebugEnvoyImp.KEY_SSP_BODY_MOCK, "1");
        envoy.set(SdkDebugEnvoyImp.KEY_GLOBAL_CONFIG_CHANGE, "{\" timeout \":\" 500 \"}");
        envoy.set(SdkDebugEnvoyImp.KEY_SDK_CONFIG_CHANGE, "{\"bidding\":1}");
        envoy.apply();
        envoy.hookMediationData(mediation);
        assertEquals("500", mediation.getJSONObject("global_config").getString("timeout"));
        assertEquals("1", mediation.getJSONArray("slot_configs").getJSONObject(0).getJSONObject("sdk_configs").get("bidding"));
        // The response as received is kept under the original key, so its timeout is still 3000
        // after the override.
        JSONObject original = new JSONObject(envoy.get(SdkDebugEnvoyImp.KEY_MEDIATION_RESPONSE_ORIGINAL));
        assertEquals("3000", original.getJSONObject("global_config").getString("timeout"));
    }

    @Test
    public void requestBodyIsMergedWithTheStoredReplacement() throws Exception {
        initWithDebug();
        // The replacement is merged key by key: b goes from 2 to 3, c is added and a is kept,
        // giving {"a":1,"b":3,"c":{"d":4}}. The body as it was before merging is stored as the
        // original.
        envoy.set(SdkDebugEnvoyImp.KEY_MEDIATION_BODY_MOCK, "1");
        envoy.set(SdkDebugEnvoyImp.KEY_MEDIATION_REQUEST_BODY, "{\"b\":3,\"c\":{\"d\":4}}");
        envoy.apply();
        JSONObject body = new JSONObject("{\"a\":1,\"b\":2}");
        envoy.hookMediationRequestBody(body);
        assertEquals("{\"a\":1,\"b\":3,\"c\":{\"d\":4}}", body.toString());
        assertEquals("{\"a\":1,\"b\":2}", envoy.get(SdkDebugEnvoyImp.KEY_MEDIATION_REQUEST_BODY_ORIGINAL));
    }

    @Test
    public void requestBodyKeptWithoutAValidReplacementOrOutsideV2() throws Exception {
        initWithDebug();
        envoy.set(SdkDebugEnvoyImp.KEY_MEDIATION_BODY_MOCK, "1");
        // With the body mock on but no replacement stored, the body stays {"a":1}.
        envoy.apply();
        JSONObject body = new JSONObject("{\"a\":1}");
        envoy.hookMediationRequestBody(body);
        assertEquals("{\"a\":1}", body.toString());
        // A replacement is then set without apply and the version switched to V1; the body must
        // still be unchanged.
        envoy.set(SdkDebugEnvoyImp.KEY_MEDIATION_REQUEST_BODY, "{\"a\":2}");
        envoy.setVersion("V1");
        envoy.hookMediationRequestBody(body);
        assertEquals("{\"a\":1}", body.toString());
    }

    /**
     * Stages a full mock setup: ad type 3, a replacement slot key, the mock path mediation_config
     * with tag case-1, and the real-time config mock with tag rt-1. sceneNames is a JSON array
     * string or null.
     */
    private void mockSettings(String sceneNames) {
        envoy.setMockSwitch(true);
        envoy.setAdTypeSwitch(true);
        envoy.setAdType("3");
        envoy.setSlotKeySwitch(true);
        envoy.setSlotKey("slot-debug");
        envoy.setSpMock("mediation_config");
        envoy.setMock("case-1");
        envoy.setSceneNames(sceneNames);
        envoy.setBoolean(SdkDebugEnvoyImp.KEY_SW_MOCK_REALTIME_CONFIG, true);
        envoy.set(SdkDebugEnvoyImp.KEY_MOCK_REAL_TIME_CONFIG, "rt-1");
        envoy.apply();
    }

    @Test
    public void mockUrlsAndSlotKeyForAListedScene() {
        initWithDebug();
        mockSettings("[\"reward\"]");
        // The task's ad type 3 matches the staged type and its scene is listed. Both mock URLs are
        // filled in, each built as the mock base, the path, then ?_tag= and the tag, and the slot
        // key is replaced.
        ShellAdTask task = new ShellAdTask(3, "slot-real", "reward");
        envoy.hookMockkUrl(task);
        envoy.hookSlotKey(task);
        assertEquals("https://mock-api.example/mock/noah_sdk/mediation_config?_tag=case-1", task.getRequestInfo().debugFetchConfigUrl);
        assertEquals("https://mock-api.example/mock/noah_sdk/realtime_config?_tag=rt-1", task.getRequestInfo().debugFetchConfigRealTimeUrl);
        assertEquals("slot-debug", task.getSlotKey());
    }

    @Test
    public void sceneNotListedKeepsTheTask() {
        initWithDebug();
        mockSettings("[\"reward\"]");
        // The ad type is the same, but scene home is not in the list, so neither the URL nor the
        // slot key changes.
        ShellAdTask task = new ShellAdTask(3, "slot-real", "home");
        envoy.hookMockkUrl(task);
        envoy.hookSlotKey(task);
        assertNull(task.getRequestInfo().debugFetchConfigUrl);
        assertEquals("slot-real", task.getSlotKey());
    }

    @Test
    public void withoutScenesAndOnTheLegacyPathTheAdTypeDecides() {
        initWithDebug();
        mockSettings(null);
        // With no scene list under V2, a task of ad type 1 against the staged type 3 is left
        // alone.
        ShellAdTask other = new ShellAdTask(1, "slot-real", "home");
        envoy.hookMockkUrl(other);
        envoy.hookSlotKey(other);
        assertNull(other.getRequestInfo().debugFetchConfigUrl);
        assertEquals("slot-real", other.getSlotKey());
        // Under V1, a type 3 task in scene home gets both the mock URL and the replacement slot
        // key.
        envoy.setVersion("V1");
        ShellAdTask task = new ShellAdTask(3, "slot-real", "home");
        envoy.hookMockkUrl(task);
        envoy.hookSlotKey(task);
        assertEquals("https://mock-api.example/mock/noah_sdk/mediation_config?_tag=case-1", task.getRequestInfo().debugFetchConfigUrl);
        assertEquals("slot-debug", task.getSlotKey());
    }

    @Test
    public void mockUrlsNeedEveryPart() {
        init();
        // Before any mock setting is staged, neither URL can be built. An empty tag also gives
        // null, while a path and a tag together give base/path?_tag=tag.
        assertNull(envoy.buildMockUrl());
        assertNull(envoy.buildRealTimeConfigUrl());
        assertNull(envoy.buildMockUrl("path", ""));
        assertEquals("https://mock-api.example/mock/noah_sdk/path?_tag=tag", envoy.buildMockUrl("path", "tag"));
        // The XSS mock URL is a template whose {cd_config} and {param} placeholders stay unfilled;
        // the HC mock URL is returned as stored once applied.
        assertEquals("https://mock-api.example/mock/noah_sdk/{cd_config}?_tag={param}", envoy.getDebugXSSMockUrl());
        envoy.set(SdkDebugEnvoyImp.KEY_HC_MOCK_API_URL, "http://127.0.0.1/hc/{cd_config}");
        envoy.apply();
        assertEquals("http://127.0.0.1/hc/{cd_config}", envoy.getDebugHCMockUrl());
    }
}
