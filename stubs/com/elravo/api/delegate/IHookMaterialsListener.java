/*
 * Stand-in for the ad SDK's listener of hooked materials (the SDK is not served by any registry).
 */
package com.elravo.api.delegate;

public interface IHookMaterialsListener {
    void onHookMaterials(Adn adn, byte[] materials);

    void onHookMaterialsFailed(Adn adn, String reason);
}
