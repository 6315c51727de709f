// Stand-in for Better Cubic Chunks' CubeViewTracker: a cube is wanted while a player is near it.
package dev.fallingcloud.bettercubicchunks.server.tracking;

import dev.fallingcloud.bettercubicchunks.core.CubePos;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CubeViewTracker {
    /** Cubes wanted around a player, horizontally and vertically. */
    public static final int VIEW = 4;

    private final ServerLevel level;

    public CubeViewTracker(ServerLevel level) {
        this.level = level;
    }

    public boolean isWanted(long cube) {
        for (ServerPlayer player : level.players()) {
            BlockPos pos = player.blockPosition();
            if (Math.abs((pos.getX() >> 4) - CubePos.x(cube)) <= VIEW
                    && Math.abs((pos.getY() >> 4) - CubePos.y(cube)) <= VIEW
                    && Math.abs((pos.getZ() >> 4) - CubePos.z(cube)) <= VIEW) return true;
        }
        return false;
    }
}
