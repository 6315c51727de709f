// Stand-in for Minecraft's ChunkAccess: a column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    private final ChunkPos pos;
    private final int sectionsCount;

    protected ChunkAccess(ChunkPos pos, int sectionsCount) {
        this.pos = pos;
        this.sectionsCount = sectionsCount;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getSectionsCount() {
        return sectionsCount;
    }
}
