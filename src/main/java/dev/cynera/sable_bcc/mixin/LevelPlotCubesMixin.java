/*
 * Hooks the start of LevelPlot.newChunk so that PlotCubes learns of each chunk a plot receives
 * before Sable's own handling of that chunk runs.
 */
package dev.cynera.sable_bcc.mixin;

import dev.cynera.sable_bcc.PlotCubes;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelPlot.class, remap = false)
public abstract class LevelPlotCubesMixin {

    @Inject(
            method = "newChunk(Lnet/minecraft/world/level/ChunkPos;Lnet/minecraft/world/level/chunk/LevelChunk;Z)V",
            at = @At("HEAD")
    )
    private void cynera$plotCubesLoaded(ChunkPos chunkPos, LevelChunk chunk, boolean updateLightEngine, CallbackInfo ci) {
        // Only the chunk is passed on. The position and light-engine flag go unused, and the
        // original method always continues afterwards.
        PlotCubes.markLoaded(chunk);
    }
}
