// Stand-in for Minecraft's client: its options, its screen, its player's walking and its tick.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** Blocks walked a tick while the forward key is held. */
    private static final double WALK = 0.2;

    private static Minecraft instance;

    public final Options options = new Options();
    public Entity player;
    private volatile boolean running = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Opens {@code screen}; its init is posted as NeoForge does. */
    public void setScreen(Screen screen) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
    }

    /** Walks the player where it faces while the forward key is held, then posts the client tick. */
    public void tick() {
        if (player != null && options.keyUp.isDown()) {
            double yaw = Math.toRadians(player.getYRot());
            player.move(MoverType.SELF, new Vec3(-Math.sin(yaw) * WALK, 0, Math.cos(yaw) * WALK));
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
