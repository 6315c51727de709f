// Stand-in for Minecraft's client Options: the movement key the mod presses.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping();
}
