// Stand-in for Better Cubic Chunks' position packing: how a cube position is packed into a long.
// -Dbettercubicchunks.packingBits=N gives N bits to each horizontal axis (default 20); 0 packs as vanilla's
// section positions do (22 bits each).
package dev.fallingcloud.bettercubicchunks.core;

public final class ActivePacking {
    public static final ActivePacking PACKING = new ActivePacking(Integer.getInteger("bettercubicchunks.packingBits", 20));

    private final boolean vanilla;
    private final int bitsXZ;
    private final int bitsY;

    private ActivePacking(int bitsXZ) {
        this.vanilla = bitsXZ == 0;
        this.bitsXZ = vanilla ? 22 : bitsXZ;
        this.bitsY = 64 - 2 * this.bitsXZ;
    }

    public boolean isVanilla() {
        return vanilla;
    }

    /** The largest horizontal block coordinate a packed cube position holds. */
    public int maxBlockXZ() {
        return (16 << (bitsXZ - 1)) - 1;
    }

    long pack(int x, int y, int z) {
        long maskXZ = (1L << bitsXZ) - 1;
        return ((x & maskXZ) << (bitsXZ + bitsY)) | ((z & maskXZ) << bitsY) | (y & ((1L << bitsY) - 1));
    }

    int x(long key) {
        return (int) (key >> (bitsXZ + bitsY));
    }

    int y(long key) {
        return (int) ((key << (64 - bitsY)) >> (64 - bitsY));
    }

    int z(long key) {
        return (int) ((key << bitsXZ) >> (bitsXZ + bitsY));
    }
}
