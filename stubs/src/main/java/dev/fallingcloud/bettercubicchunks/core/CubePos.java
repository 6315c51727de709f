// Stand-in for Better Cubic Chunks' CubePos: a cube's position, packed by the active packing.
package dev.fallingcloud.bettercubicchunks.core;

public final class CubePos {
    private CubePos() {
    }

    public static long asLong(int x, int y, int z) {
        return ActivePacking.PACKING.pack(x, y, z);
    }

    public static int x(long key) {
        return ActivePacking.PACKING.x(key);
    }

    public static int y(long key) {
        return ActivePacking.PACKING.y(key);
    }

    public static int z(long key) {
        return ActivePacking.PACKING.z(key);
    }
}
