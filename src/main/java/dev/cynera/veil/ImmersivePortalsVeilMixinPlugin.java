/*
 * Mixin config plugin for the Immersive Portals and Veil patch. At load it logs whether the patch
 * is dormant or active, and it applies its mixins only when the base checks pass and no
 * Sable-aware Immersive Portals is installed.
 */
package dev.cynera.veil;

import dev.cynera.core.RequiredModsMixinPlugin;
import dev.cynera.immersive_portals_sable.MicImmersivePortalsBridge;

public final class ImmersivePortalsVeilMixinPlugin extends RequiredModsMixinPlugin {

    private static final String PATCH_NAME = "Immersive Portals x Veil";

    public ImmersivePortalsVeilMixinPlugin() {
        super(PATCH_NAME, "imm_ptl", "veil");
    }

    @Override
    public void onLoad(String mixinPackage) {
        super.onLoad(mixinPackage);
        // Nothing is logged unless both imm_ptl and veil are present. The Sable-aware check
        // chooses between the dormant and active messages, matching the veto in shouldApplyMixin.
        if (allPresent("imm_ptl", "veil") && MicImmersivePortalsBridge.sableAwareImmersivePortalsInstalled()) {
            LOGGER.info(
                    "[Make it Compatible] patch '{}' dormant - the installed Immersive Portals patches Veil's shaders by itself.",
                    PATCH_NAME
            );
        } else if (allPresent("imm_ptl", "veil")) {
            LOGGER.info(
                    "[Make it Compatible] patch '{}' active - vanilla shaders Veil recompiles keep Immersive Portals' portal clip plane.",
                    PATCH_NAME
            );
        }
    }

    /**
     * Also stays off when a Sable-aware Immersive Portals is installed, since that one
     * patches Veil's shaders by itself.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return super.shouldApplyMixin(targetClassName, mixinClassName)
                && !MicImmersivePortalsBridge.sableAwareImmersivePortalsInstalled();
    }
}
