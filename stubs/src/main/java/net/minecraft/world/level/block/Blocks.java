// Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in world place.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = new Block(new BlockState("air", false));
    public static final Block STONE = new Block(new BlockState("stone", true));

    private Blocks() {
    }

    public record Block(BlockState defaultBlockState) {
    }
}
