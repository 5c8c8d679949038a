/*
 * Provides shared setup for the envoy tests under Robolectric: each test gets a new envoy
 * singleton and a freshly parsed mediation fixture, and floats are released after it. Tests write
 * earlier settings with stored() before calling init or initWithDebug, since init reads them. Init
 * hands the envoy a context holding sdkConfig and the fixture. adn reads entries of that same
 * fixture object, so changes made by hooks show up there.
 */
package com.elravo.sdk.debug;

import android.app.Application;
import android.content.SharedPreferences;

import com.elravo.api.SdkConfig;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.remote.ShellAdContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Gives each test a new envoy, as a new process would, inited by the SDK's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class EnvoyTestBase {
    /**
     * The fixture has one slot with one mediation of three entries: ADN 5 at index 0 (p-5, state
     * 1, price 100), ADN 7 at index 1 (p-7, state 1, 300), and ADN 5 again at index 2 (p-8, state
     * 0, 50).
     */
    protected static final String MEDIATION = "{\"global_config\":{\"timeout\":\"3000\"},\"slot_configs\":[{"
            + "\"sdk_configs\":{\"bidding\":\"0\"},\"mediations\":[{\"adns\":["
            + "{\"adn_id\":\"5\",\"placement_id\":\"p-5\",\"state\":1,\"price\":100},"
            + "{\"adn_id\":\"7\",\"placement_id\":\"p-7\",\"state\":1,\"price\":300},"
            + "{\"adn_id\":\"5\",\"placement_id\":\"p-8\",\"state\":0,\"price\":50}]}]}]}";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected SdkDebugEnvoyImp envoy;
    protected SdkConfig sdkConfig = new SdkConfig("key-1");
    protected JSONObject mediation;

    @Before
    public void newEnvoy() throws Exception {
        // The non-public no-argument constructor is made accessible, and its new instance is
        // written into the private static sInstance of SdkDebugEnvoy. This replaces any instance
        // left by an earlier test, and getInstance then returns the new one.
        Constructor<SdkDebugEnvoyImp> constructor = SdkDebugEnvoyImp.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = SdkDebugEnvoy.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        envoy = SdkDebugEnvoyImp.getInstance();
        mediation = new JSONObject(MEDIATION);
    }

    @After
    public void releaseFloats() {
        // Releases floats after each test so a shown float is not left in the float managers,
        // which are reached through getInstance, for the next test.
        envoy.releaseFloat();
    }

    /** The settings of an earlier run, as the envoy's debug screen leaves them. */
    protected SharedPreferences stored() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences("sp_noah_debug", 0);
    }

    protected void init() {
        SdkDebugEnvoy.get().init(new ShellAdContext(app, sdkConfig, mediation));
    }

    protected void initWithDebug() {
        // The switch must be stored before init, which reads it.
        stored().edit().putBoolean("key_debug_switch", true).commit();
        init();
    }

    protected JSONObject adn(int index) {
        return mediation.optJSONArray("slot_configs").optJSONObject(0).optJSONArray("mediations")
                .optJSONObject(0).optJSONArray("adns").optJSONObject(index);
    }
}
