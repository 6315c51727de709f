/*
 * Holds the forward key down on each client tick while the server-side self-test sets its walking
 * flag, and stops the client once that test requests a quit, but only if quitting was asked for at
 * registration.
 */
package dev.cynera.immersive_portals_sable;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side input driver for {@link PortalCollisionSeamSelfTest}. */
final class PortalCollisionSeamSelfTestClient {
    /**
     * Whether this driver pressed the key, so it releases it once and never clears a forward press
     * it did not make.
     */
    private static boolean held;

    private PortalCollisionSeamSelfTestClient() {}

    static void register(boolean quitWhenDone) {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            Minecraft mc = Minecraft.getInstance();
            if (PortalCollisionSeamSelfTest.walking) {
                mc.options.keyUp.setDown(true);
                held = true;
            } else if (held) {
                mc.options.keyUp.setDown(false);
                held = false;
            }
            if (quitWhenDone && PortalCollisionSeamSelfTest.quitRequested) {
                // Cleared before stopping so a later tick does not call stop again.
                PortalCollisionSeamSelfTest.quitRequested = false;
                mc.stop();
            }
        });
    }
}
