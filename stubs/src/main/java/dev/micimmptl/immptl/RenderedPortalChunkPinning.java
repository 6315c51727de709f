// Stand-in for the standalone mic-immersive-portals' chunk pinning: the chunks kept for each player's portal
// rendering, per dimension.
package dev.micimmptl.immptl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class RenderedPortalChunkPinning {
    private static final Map<ServerPlayer, Map<ResourceKey<Level>, Set<ChunkPos>>> PINNED = new HashMap<>();

    private RenderedPortalChunkPinning() {
    }

    public static void pin(ServerPlayer player, ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        PINNED.computeIfAbsent(player, p -> new HashMap<>()).computeIfAbsent(dimension, d -> new HashSet<>())
                .add(new ChunkPos(chunkX, chunkZ));
    }

    public static boolean isChunkPinnedFor(ServerPlayer player, ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return PINNED.getOrDefault(player, Map.of()).getOrDefault(dimension, Set.of()).contains(new ChunkPos(chunkX, chunkZ));
    }
}
