package dev.cynera.immersive_portals_sable.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.cynera.immersive_portals_sable.ImmersivePortalsSablePatch;
import dev.cynera.immersive_portals_sable.PortalCollisionSeam;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.collision.PortalCollisionHandler;
import qouteall.imm_ptl.core.ducks.IEEntity;

/**
 * Wraps the call to {@link Entity#collide} inside {@link Entity#move} so that Immersive Portals'
 * portal collision and Sable's collision redirect agree on who handles the move.
 * <p>
 * The call is armed through {@link PortalCollisionSeam}; Sable's redirect (see
 * {@link SableCollidePortalAwareMixin}) marks it done. When that redirect did not run, the portal
 * collision is handled here instead.
 */
@Mixin(value = Entity.class, priority = 900)
public abstract class EntityPortalCollisionMixin implements IEEntity {

	/** Limits the error logs below to twenty in total. */
	@Unique
	private static final AtomicInteger MIC$LOG_BUDGET = new AtomicInteger(20);

	@Unique
	private static boolean mic$tryLog() {
		// Takes one unit from the budget but never goes below 0, and answers true only while units
		// were left, so exactly twenty messages can be logged.
		return MIC$LOG_BUDGET.getAndUpdate(left -> left > 0 ? left - 1 : 0) > 0;
	}

	@SuppressWarnings("UnresolvedMixinReference")
	@WrapOperation(
			method = "move(Lnet/minecraft/world/entity/MoverType;Lnet/minecraft/world/phys/Vec3;)V",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/entity/Entity;collide(Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/phys/Vec3;"
			)
	)
	private Vec3 mic$portalAwareCollide(
			Entity entity, Vec3 attemptedMove, Operation<Vec3> original
	) {
		PortalCollisionHandler portalCollisionHandler = ip_getPortalCollisionHandler();

		// Server collision is off and this is the server side, so no portal collision runs here.
		if (!IPGlobal.enableServerCollision && !entity.level().isClientSide()) {
			// With server collision off, only players move on the server; other entities stay put.
			if (!(entity instanceof Player)) {
				return Vec3.ZERO;
			}

			// Sable's redirect lets the move through unchanged.
			int previous = PortalCollisionSeam.arm(PortalCollisionSeam.ARMED_NO_WORLD_COLLISION);
			try {
				// The seam is put back in the finally block even when collide throws, so a nested
				// or later move never sees this arming.
				return original.call(entity, attemptedMove);
			} finally {
				PortalCollisionSeam.finish(previous);
			}
		}

		// look at collision
		if (attemptedMove.lengthSqr() > 3600) {
			if (mic$tryLog()) {
				ImmersivePortalsSablePatch.LOGGER.error(
						"[Make it Compatible: Immersive Portals / Immersive Portals x Sable] "
								+ "skipping collision calculation because entity moves too fast {} {} {}",
						entity,
						attemptedMove,
						entity.level().getGameTime(),
						new Throwable()
				);
			}
			// A move longer than 60 blocks (3600 is its length squared) is dropped without being
			// collided.
			return Vec3.ZERO;
		}

		// Sable's redirect handles the move, portal-aware.
		int previous = PortalCollisionSeam.arm(PortalCollisionSeam.ARMED);
		Vec3 result;
		boolean innerRan;
		try {
			result = original.call(entity, attemptedMove);
		} finally {
			// Restores the previous seam state, so nested moves unwind correctly. It answers
			// whether Sable's redirect marked this arming done.
			innerRan = PortalCollisionSeam.finish(previous);
		}

		if (!innerRan) {
			// Sable's redirect did not run: report it once and handle the portal collision here.
			PortalCollisionSeam.reportInnerHalfMissing();
			if (PortalCollisionSeam.clipsAgainstPortals(entity, portalCollisionHandler)) {
				// This works on the result of the normal collision, not on attemptedMove, so the
				// portal handling clips a move that has already been clipped.
				result = PortalCollisionSeam.handle(
						(Entity)(Object)this, portalCollisionHandler, result
				);
			}
		}

		// look at collision
		if (result.lengthSqr() > 400) {
			if (mic$tryLog()) {
				ImmersivePortalsSablePatch.LOGGER.error(
						"[Make it Compatible: Immersive Portals / Immersive Portals x Sable] "
								+ "cross portal collision result too large {} {} {}",
						this,
						attemptedMove,
						result
				);
			}
			// A result longer than 20 blocks (400 is its length squared) is dropped, and the
			// entity does not move.
			return Vec3.ZERO;
		}

		return result;
	}

}
