// Stand-in for Better Cubic Chunks' mixin on ServerLevel: the level's cubic side, ticked with the level.
package dev.fallingcloud.bettercubicchunks.mixin;

import dev.fallingcloud.bettercubicchunks.server.CubicServerLevel;
import dev.fallingcloud.bettercubicchunks.server.ICubicServerLevel;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin implements ICubicServerLevel {
    @Unique
    private CubicServerLevel bcc$cubicLevel;

    @Override
    public CubicServerLevel bcc$cubic() {
        if (bcc$cubicLevel == null) bcc$cubicLevel = new CubicServerLevel((ServerLevel) (Object) this);
        return bcc$cubicLevel;
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void bcc$tickCubes(CallbackInfo ci) {
        bcc$cubic().tick();
    }
}
