// Stand-in for Sable's SubLevelContainer: a level's sub-levels and the grid of plots that holds their blocks.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    /** Sable's grid: plots of 64 blocks, 1024 plots a side, starting at plot 312500 (block 20,000,000). */
    public static final int LOG_SIDE_LENGTH = 10;
    public static final int LOG_PLOT_SIZE = 2;
    public static final int ORIGIN = 312_500;

    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final Level level;
    private final int logSideLength;
    private final int logPlotSize;
    private final int originX;
    private final int originZ;

    public SubLevelContainer(Level level, int logSideLength, int logPlotSize, int originX, int originZ) {
        this.level = level;
        this.logSideLength = logSideLength;
        this.logPlotSize = logPlotSize;
        this.originX = originX;
        this.originZ = originZ;
        CONTAINERS.put(level, this);
    }

    /** The container of {@code level}, or null when Sable made none for it. */
    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.get(level);
    }

    public abstract List<? extends SubLevel> getAllSubLevels();

    public Level getLevel() {
        return level;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginZ() {
        return originZ;
    }

    public int getLogPlotSize() {
        return logPlotSize;
    }

    public int getLogSideLength() {
        return logSideLength;
    }
}
