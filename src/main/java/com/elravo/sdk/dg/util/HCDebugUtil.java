/*
 * HC (native card) debug checks, read from the envoy's stored settings.
 */
package com.elravo.sdk.dg.util;

import com.elravo.sdk.debug.SdkDebugEnvoyImp;

public final class HCDebugUtil {
    private HCDebugUtil() {
    }

    /** On while the envoy's stored HC switch is on. */
    public static boolean isEnableHCNativeTestMode() {
        return SdkDebugEnvoyImp.getInstance().getBoolean(SdkDebugEnvoyImp.KEY_SW_HC);
    }
}
