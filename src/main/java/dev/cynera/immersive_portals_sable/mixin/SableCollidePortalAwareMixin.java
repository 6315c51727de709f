package dev.cynera.immersive_portals_sable.mixin;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.cynera.immersive_portals_sable.PortalCollisionSeam;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.collision.PortalCollisionHandler;
import qouteall.imm_ptl.core.ducks.IEEntity;

/**
 * Wraps the call to {@link Entity#collide} inside Sable's {@code sable$collideRedirect} handler.
 * <p>
 * When {@link EntityPortalCollisionMixin} has armed {@link PortalCollisionSeam}, the seam is marked
 * done and the entity collides portal-aware when it clips against portals. When the seam is not
 * armed, the call runs unchanged. The handler is found with {@link TargetHandler} and
 * {@code require = 0}, so a Sable without it is left alone.
 */
@Mixin(value = Entity.class, priority = 2000)
public abstract class SableCollidePortalAwareMixin {

	// Sable is an optional dependency
	@SuppressWarnings({"UnresolvedMixinReference", "MixinAnnotationTarget"})
	@TargetHandler(
			mixin = "dev.ryanhcode.sable.mixin.entity.entity_sublevel_collision.EntityMixin",
			name = "sable$collideRedirect")
	@WrapOperation(
			method = "@MixinSquared:Handler",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/entity/Entity;collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"
			),
			require = 0
	)
	private Vec3 mic$ipClippedWorldCollide(
			Entity entity, Vec3 motion, Operation<Vec3> original
	) {
		// This is checked before the seam state, so the seam is never marked done. The outer
		// wrapper then reports the redirect as missing and handles the portal collision itself.
		if (PortalCollisionSeam.legacyOrderForSelfTest) {
			// The self-test's legacy order: run the call unchanged.
			return original.call(entity, motion);
		}
		// ARMED and ARMED_NO_WORLD_COLLISION are the only modes EntityPortalCollisionMixin arms with;
		// anything else means no move is being wrapped.
		int state = PortalCollisionSeam.current();
		if (state == PortalCollisionSeam.ARMED_NO_WORLD_COLLISION) {
			// Armed by EntityPortalCollisionMixin for a player on the server with server
			// collision off: the move passes unchanged.
			PortalCollisionSeam.markDone();
			// Returning motion without calling original skips the world collision entirely for
			// this move.
			return motion;
		}
		if (state != PortalCollisionSeam.ARMED) {
			// Not armed: run the call unchanged.
			return original.call(entity, motion);
		}
		// Mark the seam done, then collide portal-aware when the entity clips against portals.
		PortalCollisionSeam.markDone();
		PortalCollisionHandler portalCollisionHandler = ((IEEntity)entity).ip_getPortalCollisionHandler();
		if (PortalCollisionSeam.clipsAgainstPortals(entity, portalCollisionHandler)) {
			// This replaces the original call, so the normal world collision does not run for an
			// entity that clips against portals.
			return PortalCollisionSeam.handle(entity, portalCollisionHandler, motion);
		}
		return original.call(entity, motion);
	}
}
