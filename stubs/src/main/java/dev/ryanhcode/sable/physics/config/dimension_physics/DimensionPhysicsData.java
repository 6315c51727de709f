// Stand-in for Sable's DimensionPhysicsData: the physics of a level; no data pack gives any here, so each
// level gets the default.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;

public final class DimensionPhysicsData {
    private DimensionPhysicsData() {
    }

    public static DimensionPhysics getDefault(Level level) {
        return DimensionPhysics.createDefault(level);
    }

    public static DimensionPhysics of(Level level) {
        return getDefault(level);
    }
}
