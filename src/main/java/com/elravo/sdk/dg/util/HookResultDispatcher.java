/*
 * Hands the result of a materials hook to its listener: the bytes when there is no error, else the
 * error (an HttpResponse or an IOException) as text. A null listener is skipped.
 */
package com.elravo.sdk.dg.util;

import androidx.annotation.Nullable;

import com.elravo.api.delegate.Adn;
import com.elravo.api.delegate.IHookMaterialsListener;

public final class HookResultDispatcher {
    private HookResultDispatcher() {
    }

    public static void dispatch(Adn adn, @Nullable byte[] bytes, @Nullable Object error,
                                @Nullable IHookMaterialsListener listener) {
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onHookMaterialsFailed(adn, String.valueOf(error));
        } else {
            listener.onHookMaterials(adn, bytes);
        }
    }
}
