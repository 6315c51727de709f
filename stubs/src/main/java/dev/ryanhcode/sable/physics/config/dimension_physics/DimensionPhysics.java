// Stand-in for Sable's DimensionPhysics: the gravity, drag and air of a dimension.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public record DimensionPhysics(ResourceLocation dimension, int priority, double universalDrag, Vector3d baseGravity,
        double basePressure, Optional<BezierResourceFunction> pressureFunction, Vector3d magneticNorth,
        boolean ignoreChunks) {

    /** Sable's default: the pressure falls in a straight line from 1 at sea level to 0 at the top. */
    public static DimensionPhysics createDefault(Level level) {
        double sea = level.getSeaLevel();
        double top = level.dimensionType().minY() + level.dimensionType().logicalHeight();
        BezierResourceFunction air = new BezierResourceFunction();
        air.addPoint(new BezierResourceFunction.BezierPoint(sea, 1.0, -1.0 / (top - sea)));
        air.addPoint(new BezierResourceFunction.BezierPoint(top, 0.0, -1.0 / (top - sea)));
        return new DimensionPhysics(level.dimension().location(), 0, 0.05, new Vector3d(0, -11, 0), 1.0,
                Optional.of(air), new Vector3d(0, 0, -1), false);
    }
}
