// Stand-in for Better Cubic Chunks' CubicDimensions: every dimension is cubic but those listed in
// -Dbettercubicchunks.vanillaDimensions (ids, comma-separated).
package dev.fallingcloud.bettercubicchunks.core;

import java.util.List;

import net.minecraft.world.level.Level;

public final class CubicDimensions {
    private static final List<String> VANILLA = List.of(System.getProperty("bettercubicchunks.vanillaDimensions", "").split(","));

    private CubicDimensions() {
    }

    public static boolean isCubic(Level level) {
        return !VANILLA.contains(level.dimension().location().toString());
    }
}
