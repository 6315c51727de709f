// Stand-in for Better Cubic Chunks' mixin on ChunkAccess: gives every column its cube table.
package dev.fallingcloud.bettercubicchunks.mixin;

import dev.fallingcloud.bettercubicchunks.chunk.CubicColumn;
import dev.fallingcloud.bettercubicchunks.chunk.CubicColumnState;

import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ChunkAccess.class)
public abstract class ChunkAccessMixin implements CubicColumn {
    @Unique
    private CubicColumnState bcc$cubes;

    @Override
    public CubicColumnState bcc$state() {
        if (bcc$cubes == null) bcc$cubes = new CubicColumnState(((ChunkAccess) (Object) this).getSectionsCount());
        return bcc$cubes;
    }
}
