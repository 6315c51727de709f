package dev.cynera.immersive_portals_sable;

import dev.cynera.immersive_portals_sable.transit.SubLevelGhostCollision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.collision.PortalCollisionHandler;

/**
 * Per-thread state of the portal-collision seam around Sable's collision
 * redirect, plus the shared portal-collision checks used there.
 */
public final class PortalCollisionSeam {
    /** Idle: the seam is not armed. */
    public static final int IDLE = 0;
    /** Armed. */
    public static final int ARMED = 1;
    /** Armed without world collision. */
    public static final int ARMED_NO_WORLD_COLLISION = 2;
    /** Armed, and the portal-collision response already ran. */
    public static final int DONE = 3;

    /**
     * The one-element array lets state change without ThreadLocal.set. Each thread keeps its own
     * state, so server and client collisions never share a mode.
     */
    private static final ThreadLocal<int[]> STATE = ThreadLocal.withInitial(() -> new int[]{IDLE});

    /**
     * Set by {@link PortalCollisionSeamSelfTest} during its trial of the
     * 1.3.0 ordering; also silences the fallback warning.
     */
    public static volatile boolean legacyOrderForSelfTest;

    private static volatile boolean innerHalfMissingReported;

    private PortalCollisionSeam() {}

    /** Returns the previous state for symmetric {@link #finish} nesting. */
    public static int arm(int mode) {
        int[] state = STATE.get();
        int previous = state[0];
        // Callers must pair each arm with finish(previous). A nested arm on the same thread then
        // restores the outer state instead of leaving it IDLE.
        state[0] = mode;
        return previous;
    }

    public static int current() {
        return STATE.get()[0];
    }

    /** Records that the portal-collision response ran. */
    public static void markDone() {
        // This overwrites either armed mode. From here on finish() sees only DONE, not which mode
        // was armed.
        STATE.get()[0] = DONE;
    }

    /**
     * Restores the previous state and returns whether the portal-collision
     * response ran in between.
     */
    public static boolean finish(int previous) {
        int[] state = STATE.get();
        // DONE is read before restoring, because putting previous back erases this level's mark.
        boolean done = state[0] == DONE;
        state[0] = previous;
        return done;
    }

    /**
     * Warns once that the wrap inside Sable's collision redirect never ran
     * and the fallback order is in use.
     */
    public static void reportInnerHalfMissing() {
        // This warns at most once per process. It stays silent while the self-test deliberately
        // runs the old order.
        if (innerHalfMissingReported || legacyOrderForSelfTest) return;
        innerHalfMissingReported = true;
        ImmersivePortalsSablePatch.LOGGER.warn(
                "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] collision seam fallback in use:"
                        + " the wrap inside Sable's collision redirect never ran (a Sable update"
                        + " may have renamed sable$collideRedirect), so portal collision runs after the"
                        + " full block collision and portals flush against walls cannot be walked into.");
    }

    /**
     * Whether Immersive Portals' portal collision should run for
     * {@code entity}: cross-portal collision is enabled, the handler has a
     * collision entry, and the entity is not ghost-supported.
     */
    public static boolean clipsAgainstPortals(Entity entity, PortalCollisionHandler handler) {
        // handler is null-checked before its entry is read. The ghost-support test runs only when
        // a collision entry exists.
        return IPGlobal.crossPortalCollision
                && handler != null
                && handler.hasCollisionEntry()
                && !SubLevelGhostCollision.isGhostSupported(entity.level(), entity.getBoundingBox());
    }

    /**
     * The portal-collision response; for players a near crossing is noted
     * first ({@link SubLevelGhostCollision#noteUnclaimedNearCrossing}).
     */
    public static Vec3 handle(Entity entity, PortalCollisionHandler handler, Vec3 motion) {
        // Only players note a near crossing. Other entities go straight to the handler's response.
        if (entity instanceof Player) {
            SubLevelGhostCollision.noteUnclaimedNearCrossing(entity.level(), entity.getBoundingBox());
        }
        return handler.handleCollision(entity, motion);
    }
}
