/*
 * Checks the network paths of the debug envoy against a local HTTP server. Material fetches for an
 * ADN report either the response body or a failure reason to a listener, and mock config fetches
 * report a boolean. The listener and the fetch callbacks all append to one list, and a polling
 * helper idles the main looper until enough answers have arrived. A system property points the
 * material fetch at the local server and is cleared after each test.
 */
package com.elravo.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.delegate.Adn;
import com.elravo.api.delegate.IHookMaterialsListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EnvoyNetworkTest extends EnvoyTestBase {
    private HttpServer server;
    private String base;
    /**
     * Holds answers in arrival order: a string from the materials listener, or a Boolean from a
     * mock config callback.
     */
    private final List<Object> heard = new ArrayList<>();
    private final IHookMaterialsListener listener = new IHookMaterialsListener() {
        @Override
        public void onHookMaterials(Adn adn, byte[] materials) {
            // A success becomes the ADN's string form, a colon, and the body decoded as UTF-8.
            heard.add(adn + ":" + new String(materials, StandardCharsets.UTF_8));
        }

        @Override
        public void onHookMaterialsFailed(Adn adn, String reason) {
            heard.add(adn + " failed " + reason);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start. Only
        // /ok is served, so any other path gets 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = "md5-1234".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("elravo.hook.tencent");
    }

    private void awaitAnswers(int count) throws InterruptedException {
        // Polls up to 1500 times at 10 ms, about 15 seconds, and idles the main looper each round
        // so answers posted to it are delivered. It returns early once count answers are heard; a
        // timeout shows up as the following get failing.
        for (int i = 0; i < 1500 && heard.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private void hook(String path) {
        System.setProperty("elravo.hook.tencent", base + path);
        SdkDebugEnvoy.get().hookMaterials(Adn.TENCENT, listener);
    }

    @Test
    public void materialsReachTheListener() throws Exception {
        init();
        hook("/ok");
        awaitAnswers(1);
        assertEquals("TENCENT:md5-1234", heard.get(0));
    }

    @Test
    public void materialsFailuresReachTheListener() throws Exception {
        init();
        // A missing path yields the status line as the reason, "404 Not Found". After the server
        // stops, a refused connection gives -1 followed by the exception, and the full text is
        // passed as the assertion message.
        hook("/missing");
        awaitAnswers(1);
        server.stop(0);
        hook("/ok");
        awaitAnswers(2);
        assertEquals("TENCENT failed 404 Not Found", heard.get(0));
        assertTrue(String.valueOf(heard.get(1)), String.valueOf(heard.get(1)).startsWith("TENCENT failed -1 java.net.ConnectException"));
    }

    @Test
    public void mockConfigIsRefusedWithDebugOffOrNoMockPath() {
        init();
        // Both refusals arrive without any wait: first with debug off, then with debug on but no
        // mock path or tag staged.
        envoy.fetchMockConfig(heard::add);
        assertEquals(false, heard.get(0));
        envoy.setDebugEnable(true);
        envoy.fetchMockConfig(heard::add);
        assertEquals(false, heard.get(1));
    }

    @Test
    public void unreachableMockHostGivesFalseAndKeepsNothing() throws Exception {
        initWithDebug();
        // Only the tag is staged, and the .example host cannot be reached, so the callback gets
        // false and no mediation response is stored.
        envoy.setMock("case-1");
        envoy.apply();
        envoy.fetchMockConfigByKey("mediation_config", heard::add);
        awaitAnswers(1);
        assertEquals(false, heard.get(0));
        assertEquals("", envoy.get(SdkDebugEnvoyImp.KEY_MEDIATION_RESPONSE));
    }
}
