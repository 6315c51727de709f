package dev.cynera.immersive_portals_sable;

import dev.cynera.core.ModIds;
import dev.cynera.core.RequiredModsMixinPlugin;

/**
 * Applies the Sodium portal-render re-arm mixins only when Sodium, Sable and
 * Immersive Portals are all present and no other Sable-aware Immersive
 * Portals copy takes over ({@link MicImmersivePortalsBridge#standsDown()}).
 */
public final class ImmersivePortalsSodiumRearmMixinPlugin extends RequiredModsMixinPlugin {
    public ImmersivePortalsSodiumRearmMixinPlugin() {
        super("Immersive Portals x Sable (Sodium reload)", ModIds.SODIUM, ModIds.SABLE, ModIds.IMMERSIVE_PORTALS);
    }

    /**
     * The required-mods check runs first. The stand-down check then vetoes every mixin of this
     * config, whatever its target, when another Sable-aware copy is installed.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return super.shouldApplyMixin(targetClassName, mixinClassName) && !MicImmersivePortalsBridge.standsDown();
    }
}
