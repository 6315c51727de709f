// Stand-in for Minecraft's ServerLevel: a level on the server, with its chunk source and entity ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;

public class ServerLevel extends Level {
    /** Columns loaded around each player, in chunks. */
    private static final int VIEW = 6;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator) {
        super(dimension, type, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /** Loads the columns around the players, ticks the entities and drops the removed ones. */
    public void tick() {
        gameTime++;
        for (ServerPlayer player : players()) {
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            // Loads a fixed 13 by 13 square of columns around each player on every tick and never
            // unloads any, unlike the game's ticket-based chunk loading driven by view distance.
            for (int x = cx - VIEW; x <= cx + VIEW; x++) {
                for (int z = cz - VIEW; z <= cz + VIEW; z++) chunkSource.getChunk(x, z);
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : entities) entity.endTick();
    }
}
