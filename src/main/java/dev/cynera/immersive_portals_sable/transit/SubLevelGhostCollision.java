package dev.cynera.immersive_portals_sable.transit;

import dev.cynera.immersive_portals_sable.ImmersivePortalsSablePatch;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Locale;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Where Sable's sub-levels meet Immersive Portals' portal collision. That collision sees only the
 * world's own blocks, so it must not replace Sable's collision for an entity that a sub-level
 * carries.
 */
public final class SubLevelGhostCollision {
    /** How far below the box a sub-level still carries it. */
    private static final double STEP = 0.1;
    /** How close a sub-level must come to the box to count as near it. */
    private static final double NEAR = 2.0;

    /** So an unclaimed near crossing is said once per game. */
    private static volatile boolean noted;

    private SubLevelGhostCollision() {
    }

    /** Whether {@code box}, lowered by a small step, stands on a sub-level of {@code level}. */
    public static boolean isGhostSupported(Level level, AABB box) {
        return anyMeets(level, box.move(0, -STEP, 0));
    }

    /**
     * Says once per game that a player is handled by the portal collision while a sub-level is near
     * it but does not carry it.
     */
    public static void noteUnclaimedNearCrossing(Level level, AABB box) {
        if (noted || !anyMeets(level, box.inflate(NEAR)) || isGhostSupported(level, box)) return;
        noted = true;
        ImmersivePortalsSablePatch.EVENTS.info(String.format(Locale.ROOT,
                "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] a player at %.1f %.1f %.1f in %s "
                        + "crosses a portal next to a Sable sub-level that does not carry it; the portal collision "
                        + "handles the move (said once per game)",
                (box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2, level.dimension().location()));
    }

    /** Whether {@code box} meets the bounds of a sub-level of {@code level} that is not removed. */
    private static boolean anyMeets(Level level, AABB box) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return false;
        for (SubLevel subLevel : container.getAllSubLevels()) {
            BoundingBox3dc b = subLevel.boundingBox();
            if (!subLevel.isRemoved() && box.intersects(new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()))) {
                return true;
            }
        }
        return false;
    }
}
