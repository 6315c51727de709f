/*
 * Turns vehiclesWait on and airScale off. It then checks that a sub-level over cubes not yet
 * received is held in place with its velocity cleared and is let go with the velocity it had, and
 * that a TerraForged world keeps Sable's own air curve.
 */
package dev.cynera.sable_bcc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fallingcloud.bettercubicchunks.chunk.CubicColumn;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.fallingcloud.terraforgedcubic.TerraForgedCubicGenerator;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysics;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import host.Logs;
import host.Woven;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Jobs 13 and 14 with -Dcynera.sableBcc.vehiclesWait=true and -Dcynera.sableBcc.airScale=false. */
@ExtendWith(Woven.class)
class VehiclesWaitTest {
    static {
        System.setProperty("host.mods", "sable,bettercubicchunks,terraforgedcubic");
        System.setProperty("terraforgedcubic.verticalScale", "4");
        System.setProperty("cynera.sableBcc.vehiclesWait", "true");
        System.setProperty("cynera.sableBcc.airScale", "false");
    }

    @Test
    void vehicleIsHeldWhileItsCubesComeThenLetGoWithItsVelocity() {
        MinecraftServer server = new MinecraftServer(new ChunkGenerator());
        ServerLevel level = server.overworld();
        server.addPlayer(0.5, 64, 0.5);
        ServerSubLevelContainer container = new ServerSubLevelContainer(level);
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(level, container);
        PhysicsPipeline pipeline = physics.getPipeline();
        // Position 8, 72, 8 lies in chunk 0,0, whose cubes start out not received.
        ServerSubLevel vehicle = container.allocate(new Vector3d(8, 72, 8), new Vector3d(2, 1, 2));
        pipeline.addLinearAndAngularVelocity(vehicle, new Vector3d(5, 0, 0), new Vector3d());

        // The first tick holds the vehicle: its pose does not move and the pipeline reports no
        // velocity, though (5, 0, 0) was set.
        physics.tick();
        assertEquals(new Vector3d(8, 72, 8), vehicle.logicalPose().position(), "held where it was");
        assertEquals(new Vector3d(), pipeline.getLinearVelocity(vehicle, new Vector3d()));

        ((CubicColumn) level.getChunkSource().getChunk(0, 0)).bcc$state().markAllReceived();
        // Once the column is marked received, the next tick restores (5, 0, 0) and moves the
        // vehicle 0.25 in x, which is 5 × 0.05, one step at that velocity.
        physics.tick();
        assertEquals(new Vector3d(5, 0, 0), pipeline.getLinearVelocity(vehicle, new Vector3d()));
        assertEquals(new Vector3d(8.25, 72, 8), vehicle.logicalPose().position(), "moving again");
    }

    @Test
    void unscaledAirInATerraForgedWorld() {
        // In SableBccTest the TerraForged curve is scaled; with airScale false it equals
        // createDefault, and the log names the world's own curve.
        ServerLevel level = new MinecraftServer(new TerraForgedCubicGenerator()).overworld();
        String log = Logs.of(() -> assertEquals(DimensionPhysics.createDefault(level).pressureFunction().orElseThrow().getPoints(),
                DimensionPhysicsData.getDefault(level).pressureFunction().orElseThrow().getPoints()));
        assertTrue(log.contains("this world's own"), log);
    }
}
