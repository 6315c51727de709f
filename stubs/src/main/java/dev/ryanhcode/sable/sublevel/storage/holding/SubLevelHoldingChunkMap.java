// Stand-in for Sable's holding-chunk map: sub-levels put away per column, loaded back when they may load.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

import org.joml.Vector3d;

public class SubLevelHoldingChunkMap {
    private final ServerSubLevelContainer container;
    private final Map<ChunkPos, SubLevelHoldingChunk> chunks = new HashMap<>();

    public SubLevelHoldingChunkMap(ServerSubLevelContainer container) {
        this.container = container;
    }

    /** Saves {@code subLevel} into the holding chunk of {@code column} and takes it out of the world. */
    public void moveToUnloaded(ServerSubLevel subLevel, ChunkPos column) {
        container.remove(subLevel);
        chunks.computeIfAbsent(column, pos -> new SubLevelHoldingChunk()).held.add(new SubLevelData(subLevel.boundingBox()));
    }

    public int heldCount() {
        return chunks.values().stream().mapToInt(chunk -> chunk.held.size()).sum();
    }

    /** Loads back each saved sub-level that may load now. */
    public void tick() {
        for (SubLevelHoldingChunk chunk : chunks.values()) {
            for (Iterator<SubLevelData> it = chunk.held.iterator(); it.hasNext(); ) {
                SubLevelData data = it.next();
                if (!SubLevelHoldingChunk.canLoadSubLevel(container.getLevel(), data)) continue;
                it.remove();
                BoundingBox3dc b = data.bounds();
                container.allocate(new Vector3d((b.minX() + b.maxX()) / 2, (b.minY() + b.maxY()) / 2, (b.minZ() + b.maxZ()) / 2),
                        new Vector3d((b.maxX() - b.minX()) / 2, (b.maxY() - b.minY()) / 2, (b.maxZ() - b.minZ()) / 2));
            }
        }
    }
}
