// Stand-in for Sable's LevelPlot: the square of chunks, far out in the level, that holds a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    private final int plotX;
    private final int plotZ;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public LevelPlot(int plotX, int plotZ) {
        this.plotX = plotX;
        this.plotZ = plotZ;
    }

    public int plotX() {
        return plotX;
    }

    public int plotZ() {
        return plotZ;
    }

    /** Takes {@code chunk} into the plot; light is not modelled here, so the flag changes nothing. */
    public void newChunk(ChunkPos chunkPos, LevelChunk chunk, boolean updateLightEngine) {
        chunks.put(chunkPos, chunk);
    }

    public LevelChunk getChunk(ChunkPos chunkPos) {
        return chunks.get(chunkPos);
    }
}
