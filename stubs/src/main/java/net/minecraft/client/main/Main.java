// Stand-in for Minecraft's main: a short game session over the stand-ins. A server with an overworld (made by
// TerraForged Cubic's generator when that mod is installed) and one player; a client, unless
// -Dhost.dist=dedicated_server, that opens its title screen and walks the player while its forward key is held;
// with Sable installed, one vehicle flying east. It runs -Dhost.ticks ticks (default 100) at 20 a second, or
// until the client stops.
package net.minecraft.client.main;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

import org.joml.Vector3d;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("minecraft");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        ChunkGenerator generator = ModList.get().isLoaded("terraforgedcubic")
                ? (ChunkGenerator) Class.forName("dev.fallingcloud.terraforgedcubic.TerraForgedCubicGenerator")
                        .getConstructor().newInstance()
                : new ChunkGenerator();
        MinecraftServer server = new MinecraftServer(generator);
        ServerPlayer player = server.addPlayer(0.5, 64, 0.5);
        Minecraft client = FMLEnvironment.dist.isClient() ? new Minecraft() : null;
        if (client != null) {
            client.player = player;
            client.setScreen(new TitleScreen());
        }
        ServerSubLevelContainer vehicles = null;
        SubLevelPhysicsSystem physics = null;
        if (ModList.get().isLoaded("sable")) {
            vehicles = new ServerSubLevelContainer(server.overworld());
            physics = new SubLevelPhysicsSystem(server.overworld(), vehicles);
            ServerSubLevel vehicle = vehicles.allocate(new Vector3d(40, 72, 8), new Vector3d(2, 1, 3));
            physics.getPipeline().addLinearAndAngularVelocity(vehicle, new Vector3d(20, 0, 0), new Vector3d());
            LOGGER.info("session: Sable made a vehicle at 40 72 8 flying east at 20 blocks a second, its blocks in plot {} {}",
                    vehicle.getPlot().plotX(), vehicle.getPlot().plotZ());
        }
        int ticks = Integer.getInteger("host.ticks", 100);
        int tick = 0;
        for (; tick < ticks && (client == null || client.isRunning()); tick++) {
            long start = System.nanoTime();
            server.tickServer();
            if (physics != null) physics.tick();
            if (client != null) client.tick();
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        LOGGER.info("session: ended after {} ticks{}; the player stands at {}", tick,
                client != null && !client.isRunning() ? ", the client stopped" : "", player.position());
        if (vehicles != null) {
            LOGGER.info("session: {} vehicle(s) in the world, {} put away", vehicles.getAllSubLevels().size(),
                    vehicles.getHoldingChunkMap().heldCount());
        }
    }
}
