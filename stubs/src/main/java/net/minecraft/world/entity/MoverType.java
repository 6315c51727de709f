// Stand-in for Minecraft's MoverType: what makes an entity move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
