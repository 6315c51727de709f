package dev.cynera.aeronautics;

import dev.cynera.core.RequiredModsMixinPlugin;
import dev.cynera.immersive_portals_sable.MicImmersivePortalsBridge;

/**
 * Activation for the Create Aeronautics balloon mixins that work with Immersive Portals.
 * <p>
 * Gated by all three mods (Aeronautics, Sable and Immersive Portals), and stands down at runtime when
 * {@link MicImmersivePortalsBridge} says so.
 */
public final class AeronauticsPortalsMixinPlugin extends RequiredModsMixinPlugin {
    public AeronauticsPortalsMixinPlugin() {
        // All three mod ids are required; missing any one disables every mixin this plugin gates.
        super("Immersive Portals x Create Aeronautics balloons", "aeronautics", "sable", "imm_ptl");
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // The stand-down check runs only after the required-mod check passes, so a mixin applies
        // only when all three mods are present and the bridge allows it.
        return super.shouldApplyMixin(targetClassName, mixinClassName) && !MicImmersivePortalsBridge.standsDown();
    }
}
