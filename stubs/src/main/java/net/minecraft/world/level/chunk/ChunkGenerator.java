// Stand-in for Minecraft's ChunkGenerator: makes flat ground, one stone layer at sea level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class ChunkGenerator {
    public void fill(Level level, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                level.setBlockAndUpdate(new BlockPos(x, level.getSeaLevel(), z), Blocks.STONE.defaultBlockState());
            }
        }
    }
}
