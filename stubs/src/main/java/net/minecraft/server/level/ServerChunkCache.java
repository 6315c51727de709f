// Stand-in for Minecraft's server chunk source: the loaded columns of a level, generated on first load.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public Collection<LevelChunk> loadedChunks() {
        return loaded.values();
    }

    /** The column if it is loaded, else null; never loads it. */
    public LevelChunk getChunkNow(int x, int z) {
        return loaded.get(new ChunkPos(x, z));
    }

    /** The column, loaded and generated first when it is not. */
    public LevelChunk getChunk(int x, int z) {
        return loaded.computeIfAbsent(new ChunkPos(x, z), pos -> {
            LevelChunk chunk = new LevelChunk(level, pos);
            generator.fill(level, chunk);
            return chunk;
        });
    }
}
