/*
 * Mixin config plugin for the Immersive Portals and Create Aeronautics physics patch. It passes
 * the patch name and the mod ids simulated, sable and imm_ptl to RequiredModsMixinPlugin and adds
 * one more condition to every mixin decision.
 */
package dev.cynera.simulated;

import dev.cynera.core.RequiredModsMixinPlugin;
import dev.cynera.immersive_portals_sable.MicImmersivePortalsBridge;

public final class SimulatedPortalsMixinPlugin extends RequiredModsMixinPlugin {

    public SimulatedPortalsMixinPlugin() {
        super("Immersive Portals x Create Aeronautics physics", "simulated", "sable", "imm_ptl");
    }

    /**
     * Also stays off while MicImmersivePortalsBridge stands down.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return super.shouldApplyMixin(targetClassName, mixinClassName)
                && !MicImmersivePortalsBridge.standsDown();
    }
}
