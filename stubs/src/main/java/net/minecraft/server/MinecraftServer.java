// Stand-in for Minecraft's MinecraftServer: its levels, its players and its tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();

    /** A server with an overworld from Y -64 to 320 made by {@code generator}. */
    public MinecraftServer(ChunkGenerator generator) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionType(-64, 384), generator));
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** A player joins in the overworld at {@code x y z}. */
    public ServerPlayer addPlayer(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, overworld());
        player.teleportTo(x, y, z);
        overworld().addFreshEntity(player);
        playerList.getPlayers().add(player);
        return player;
    }

    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
        // Only the Post tick event is posted here, whereas NeoForge also posts ServerTickEvent.Pre
        // before the levels tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
