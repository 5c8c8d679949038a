/*
 * Stand-in for the ad SDK's ad-network enum (the SDK is not served by any registry). The hook URL
 * comes from the system property elravo.hook.<name>, by default a server on this machine.
 */
package com.elravo.api.delegate;

import java.util.Locale;

public enum Adn {
    TENCENT;

    public String getHookUrl() {
        String name = name().toLowerCase(Locale.ROOT);
        return System.getProperty("elravo.hook." + name, "http://127.0.0.1:8765/hook/" + name);
    }
}
