// Stand-in for Sable's SubLevelHoldingChunk: the saved sub-levels waiting in one column.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

public class SubLevelHoldingChunk {
    final List<SubLevelData> held = new ArrayList<>();

    /** Whether a saved sub-level may load: every column under its bounds is loaded. */
    public static boolean canLoadSubLevel(ServerLevel level, SubLevelData data) {
        BoundingBox3dc b = data.bounds();
        for (int x = Mth.floor(b.minX()) >> 4; x <= Mth.floor(b.maxX()) >> 4; x++) {
            for (int z = Mth.floor(b.minZ()) >> 4; z <= Mth.floor(b.maxZ()) >> 4; z++) {
                if (level.getChunkSource().getChunkNow(x, z) == null) return false;
            }
        }
        return true;
    }
}
