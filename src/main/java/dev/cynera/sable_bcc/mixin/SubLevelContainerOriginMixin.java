/*
 * Overwrites the plot-grid origin of every SubLevelContainer just after its constructor returns.
 * The stored X and Z values are replaced with what PlotOrigin.fit computes from the level, the
 * requested origin and the two size exponents.
 */
package dev.cynera.sable_bcc.mixin;

import dev.cynera.sable_bcc.PlotOrigin;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SubLevelContainer.class, remap = false)
public abstract class SubLevelContainerOriginMixin {

    @Shadow
    @Mutable
    @Final
    private int originX;

    @Shadow
    @Mutable
    @Final
    private int originZ;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void cynera$fitPlotsInsidePacking(
            Level level, int logSideLength, int logPlotSize, int originX, int originZ, CallbackInfo ci
    ) {
        // Each axis is fitted independently, and the axis label is the only difference between the
        // two calls.
        this.originX = PlotOrigin.fit(level, originX, logSideLength, logPlotSize, "x");
        this.originZ = PlotOrigin.fit(level, originZ, logSideLength, logPlotSize, "z");
    }
}
