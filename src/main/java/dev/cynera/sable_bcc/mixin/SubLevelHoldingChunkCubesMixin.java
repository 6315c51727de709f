/*
 * Adds a terrain-cube condition to Sable's decision on whether a held sub-level may load. Sable's
 * verdict is computed first, and a true result is then turned into false while CubeReadiness
 * reports the sub-level's bounds not ready.
 */
package dev.cynera.sable_bcc.mixin;

import dev.cynera.sable_bcc.CubeReadiness;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunk;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SubLevelHoldingChunk.class, remap = false)
public abstract class SubLevelHoldingChunkCubesMixin {

    /**
     * Holds back loading a sub-level until the terrain cubes inside its bounds are ready.
     */
    @Inject(
            method = "canLoadSubLevel(Lnet/minecraft/server/level/ServerLevel;Ldev/ryanhcode/sable/sublevel/storage/serialization/SubLevelData;)Z",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void cynera$waitForTerrainCubes(
            ServerLevel level, SubLevelData data, CallbackInfoReturnable<Boolean> cir
    ) {
        // A false verdict from Sable is never overturned. Because && stops at the first false,
        // CubeReadiness is asked only when Sable would allow the load.
        if (cir.getReturnValueZ() && !CubeReadiness.ready(level, data.bounds())) {
            cir.setReturnValue(false);
        }
    }
}
