/*
 * Intercepts the start of Sable's getDefault for a level's dimension physics. When
 * Atmosphere.defaultFor gives settings for that level, they are returned in place of Sable's
 * result; a null lets Sable's own method run unchanged.
 */
package dev.cynera.sable_bcc.mixin;

import dev.cynera.sable_bcc.Atmosphere;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysics;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DimensionPhysicsData.class, remap = false)
public abstract class DimensionPhysicsDefaultMixin {

    /**
     * Hands a world the air {@link Atmosphere} defines for it as its default; worlds
     * without one keep Sable's own default.
     */
    @Inject(
            method = "getDefault(Lnet/minecraft/world/level/Level;)Ldev/ryanhcode/sable/physics/config/dimension_physics/DimensionPhysics;",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void cynera$airOfThisWorld(Level level, CallbackInfoReturnable<DimensionPhysics> cir) {
        DimensionPhysics own = Atmosphere.defaultFor(level);
        // Setting a return value on a cancellable HEAD injection skips the original method body,
        // so Sable never computes its default for such worlds.
        if (own != null) {
            cir.setReturnValue(own);
        }
    }
}
