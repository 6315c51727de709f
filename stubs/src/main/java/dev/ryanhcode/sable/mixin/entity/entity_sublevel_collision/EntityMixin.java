// Stand-in for Sable's entity collision mixin: redirects the collide call in Entity.move through Sable's
// handler. Sable's handler also collides with sub-levels; this stand-in collides with the world alone.
package dev.ryanhcode.sable.mixin.entity.entity_sublevel_collision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Entity.class)
public abstract class EntityMixin {
    @Shadow
    private Vec3 collide(Vec3 motion) {
        throw new AssertionError();
    }

    @Redirect(method = "move", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 sable$collideRedirect(Entity entity, Vec3 motion) {
        return this.collide(motion);
    }
}
