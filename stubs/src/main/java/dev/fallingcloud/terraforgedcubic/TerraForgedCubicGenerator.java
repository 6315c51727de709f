// Stand-in for TerraForged Cubic's chunk generator: flat ground, with the vertical scale of its settings
// taken from -Dterraforgedcubic.verticalScale (default 1).
package dev.fallingcloud.terraforgedcubic;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class TerraForgedCubicGenerator extends ChunkGenerator {
    private final Settings settings =
            new Settings(Double.parseDouble(System.getProperty("terraforgedcubic.verticalScale", "1")));

    public Settings settings() {
        return settings;
    }

    public record Settings(double verticalScale) {
    }
}
