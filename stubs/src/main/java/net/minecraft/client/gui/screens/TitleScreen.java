// Stand-in for Minecraft's TitleScreen: the first screen of a client.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
