// Stand-in for Sable's ServerSubLevelContainer: the server's sub-levels, which are force-loaded, and the
// holding chunks of those put away.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private final Set<ServerSubLevel> forceLoaded = new HashSet<>();
    private final SubLevelHoldingChunkMap holdingChunkMap = new SubLevelHoldingChunkMap(this);
    private int plots;

    public ServerSubLevelContainer(ServerLevel level) {
        super(level, LOG_SIDE_LENGTH, LOG_PLOT_SIZE, ORIGIN, ORIGIN);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    /** A new sub-level at {@code position}, its blocks in the next free plot, whose first chunk is made. */
    public ServerSubLevel allocate(Vector3d position, Vector3d halfExtents) {
        int index = plots++;
        int side = 1 << getLogSideLength();
        LevelPlot plot = new LevelPlot(getOriginX() + index % side, getOriginZ() + index / side);
        ChunkPos first = new ChunkPos(plot.plotX() << getLogPlotSize(), plot.plotZ() << getLogPlotSize());
        plot.newChunk(first, new LevelChunk(getLevel(), first), true);
        ServerSubLevel subLevel = new ServerSubLevel(plot, position, halfExtents);
        subLevels.add(subLevel);
        return subLevel;
    }

    public void remove(ServerSubLevel subLevel) {
        subLevel.markRemoved();
        subLevels.remove(subLevel);
        forceLoaded.remove(subLevel);
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        return subLevels;
    }

    public void setForceLoaded(ServerSubLevel subLevel, boolean force) {
        if (force) forceLoaded.add(subLevel);
        else forceLoaded.remove(subLevel);
    }

    public Collection<ServerSubLevel> collectForceLoadedSubLevels() {
        return new ArrayList<>(forceLoaded);
    }

    public SubLevelHoldingChunkMap getHoldingChunkMap() {
        return holdingChunkMap;
    }
}
