// Stand-in for Minecraft's Level: a dimension's blocks, entities and height, kept in plain maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Per column, the Y just above its highest solid block. */
    private final Map<Long, Integer> heights = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public int getSeaLevel() {
        // Fixed at 63 for every level here, whereas the game's server level takes it from its
        // chunk generator.
        return 63;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getSectionsCount() {
        // Counted from logicalHeight here, whereas the game counts sections over the dimension's
        // full height, which can exceed the logical height.
        return dimensionType.logicalHeight() >> 4;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - (dimensionType.minY() >> 4);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        long column = column(pos.getX(), pos.getZ());
        int height = getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        if (state.isAir()) {
            blocks.remove(pos);
            if (pos.getY() + 1 == height) {
                int y = pos.getY() - 1;
                while (y >= dimensionType.minY() && getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) y--;
                heights.put(column, y + 1);
            }
        } else {
            blocks.put(pos, state);
            heights.put(column, Math.max(height, pos.getY() + 1));
        }
        return true;
    }

    /** The Y just above the highest solid block of the column, or the floor when it holds none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored here, so every type reads one map of non-air blocks,
        // unlike the game's separate heightmaps.
        return heights.getOrDefault(column(x, z), dimensionType.minY());
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }
}
