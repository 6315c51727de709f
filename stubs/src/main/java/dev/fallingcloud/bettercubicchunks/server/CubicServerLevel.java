// Stand-in for Better Cubic Chunks' CubicServerLevel: the cubes of a server level's loaded columns. Each tick
// the wanted cubes load, a few at a time, and the cubes nobody wants unload.
package dev.fallingcloud.bettercubicchunks.server;

import dev.fallingcloud.bettercubicchunks.chunk.CubicColumn;
import dev.fallingcloud.bettercubicchunks.chunk.CubicColumnState;
import dev.fallingcloud.bettercubicchunks.core.CubePos;
import dev.fallingcloud.bettercubicchunks.core.CubeStatus;
import dev.fallingcloud.bettercubicchunks.server.tracking.CubeViewTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public class CubicServerLevel {
    /** Cubes that finish loading a tick. */
    private static final int LOADS_PER_TICK = 64;

    private final ServerLevel level;
    private final CubeViewTracker tracker;

    public CubicServerLevel(ServerLevel level) {
        this.level = level;
        this.tracker = new CubeViewTracker(level);
    }

    public CubeViewTracker tracker() {
        return tracker;
    }

    /** The status of a cube, or null when its column is not loaded or the cube lies outside the level. */
    public CubeStatus statusOf(long cube) {
        CubicColumnState state = state(CubePos.x(cube), CubePos.z(cube));
        int index = level.getSectionIndexFromSectionY(CubePos.y(cube));
        return state == null || index < 0 || index >= state.size() ? null : state.status(index);
    }

    /** The lowest and highest top block of a loaded column, or null when it is not loaded. */
    public int[] columnGroundRange(int x, int z) {
        if (level.getChunkSource().getChunkNow(x, z) == null) return null;
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (int bx = x << 4; bx < (x << 4) + 16; bx++) {
            for (int bz = z << 4; bz < (z << 4) + 16; bz++) {
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1;
                low = Math.min(low, top);
                high = Math.max(high, top);
            }
        }
        return new int[]{low, high};
    }

    public void tick() {
        int loads = LOADS_PER_TICK;
        int minSection = level.dimensionType().minY() >> 4;
        for (LevelChunk column : level.getChunkSource().loadedChunks()) {
            CubicColumnState state = ((CubicColumn) column).bcc$state();
            for (int index = 0; index < state.size(); index++) {
                boolean wanted = tracker.isWanted(CubePos.asLong(column.getPos().x, minSection + index, column.getPos().z));
                if (!wanted) state.set(index, CubeStatus.EMPTY);
                else if (state.status(index) != CubeStatus.FULL && loads-- > 0) state.set(index, CubeStatus.FULL);
            }
        }
    }

    private CubicColumnState state(int x, int z) {
        LevelChunk column = level.getChunkSource().getChunkNow(x, z);
        return column == null ? null : ((CubicColumn) column).bcc$state();
    }
}
