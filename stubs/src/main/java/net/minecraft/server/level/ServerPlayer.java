// Stand-in for Minecraft's ServerPlayer: a player on the server, which can be teleported between levels.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            level().getEntities().remove(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        teleportTo(x, y, z);
        // The xRot argument is ignored here, while the game also sets the pitch.
        setYRot(yRot);
    }
}
