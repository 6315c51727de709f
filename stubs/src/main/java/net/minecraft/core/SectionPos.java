// Stand-in for Minecraft's SectionPos: the position of a 16-block cube of a chunk.
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }
}
