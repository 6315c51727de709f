package dev.cynera.immersive_portals_sable;

import dev.cynera.core.ModIds;
import dev.cynera.core.RequiredModsMixinPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plugin of the patch "Immersive Portals x Sable", which gates the portal-collision seam
 * mixins: they need Sable and Immersive Portals, and stand down when
 * {@link MicImmersivePortalsBridge} says another installed copy handles Sable.
 */
public final class ImmersivePortalsSablePatch extends RequiredModsMixinPlugin {
    /** The patch's warnings and errors. */
    public static final Logger LOGGER = LoggerFactory.getLogger("cynera/immersive_portals_sable");
    /** What the patch and its self-test saw happen in the game. */
    public static final Logger EVENTS = LoggerFactory.getLogger("cynera/immersive_portals_sable/events");

    public ImmersivePortalsSablePatch() {
        super("Immersive Portals x Sable", ModIds.SABLE, ModIds.IMMERSIVE_PORTALS);
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return super.shouldApplyMixin(targetClassName, mixinClassName) && !MicImmersivePortalsBridge.standsDown();
    }
}
