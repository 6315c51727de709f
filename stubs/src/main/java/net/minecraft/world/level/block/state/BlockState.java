// Stand-in for Minecraft's BlockState: which block stands at a place.
package net.minecraft.world.level.block.state;

public record BlockState(String name, boolean solid) {
    public boolean isAir() {
        return !solid;
    }
}
