package dev.cynera;

import dev.cynera.client.MixinAudit;
import dev.cynera.core.ModIds;
import dev.cynera.immersive_portals_sable.MicImmersivePortalsBridge;
import dev.cynera.immersive_portals_sable.PortalCollisionSeamSelfTest;

import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: registers the debug aids that were asked for. The patches themselves are
 * mixins, gated by their configs' plugins.
 */
@Mod(CyneRa.MOD_ID)
public final class CyneRa {
    public static final String MOD_ID = "cynera";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public CyneRa() {
        if (FMLEnvironment.dist.isClient()) {
            MixinAudit.registerIfRequested();
        }
        // The self-test needs the seam mixins, so it is registered under their own condition.
        if (ModList.get().isLoaded(ModIds.IMMERSIVE_PORTALS) && ModList.get().isLoaded(ModIds.SABLE)
                && !MicImmersivePortalsBridge.standsDown()) {
            PortalCollisionSeamSelfTest.registerIfRequested();
        }
    }
}
