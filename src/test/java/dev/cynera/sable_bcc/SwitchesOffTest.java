/*
 * Runs the checks of SableBccTest in one test on a plain ChunkGenerator world, with packing bits
 * at 0 and the plotCubes, cubeGate, physicsCubes and atmosphere switches off, and expects Sable's
 * own outcome each time.
 */
package dev.cynera.sable_bcc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynera.immersive_portals_sable.MicImmersivePortalsBridge;
import dev.fallingcloud.bettercubicchunks.chunk.CubicColumn;
import dev.fallingcloud.bettercubicchunks.core.CubeStatus;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysics;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunk;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager;

import host.Woven;

import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Jobs 9 to 14 with Better Cubic Chunks packing as vanilla and each -Dcynera.sableBcc switch off. */
@ExtendWith(Woven.class)
class SwitchesOffTest {
    static {
        System.setProperty("host.mods", "sable,bettercubicchunks");
        System.setProperty("bettercubicchunks.packingBits", "0");
        // Builds the names cynera.sableBcc.plotCubes and so on, each set to false before any world
        // is made.
        for (String job : new String[]{"plotCubes", "cubeGate", "physicsCubes", "atmosphere"}) {
            System.setProperty("cynera.sableBcc." + job, "false");
        }
    }

    @Test
    void eachJobLeavesSableAsItIs() {
        MinecraftServer server = new MinecraftServer(new ChunkGenerator());
        ServerLevel level = server.overworld();
        ServerSubLevelContainer container = new ServerSubLevelContainer(level);
        // SableBccTest's packed world moved this origin to 130039.
        assertEquals(SubLevelContainer.ORIGIN, container.getOriginX(), "a vanilla packing holds the grid");

        ServerSubLevel vehicle = container.allocate(new Vector3d(500, 80, 500), new Vector3d(2, 1, 2));
        int log = SubLevelContainer.LOG_PLOT_SIZE;
        // With plotCubes off, the first cube of the plot's first chunk stays EMPTY instead of
        // FULL.
        assertEquals(CubeStatus.EMPTY, ((CubicColumn) vehicle.getPlot().getChunk(new ChunkPos(
                vehicle.getPlot().plotX() << log, vehicle.getPlot().plotZ() << log))).bcc$state().status(0));

        // Chunk 0,0 is loaded but none of its cubes is set FULL. Even so, the saved bounds may
        // load and a ticket is made for section 4, although SableBccTest refused both until the
        // cubes were full.
        level.getChunkSource().getChunk(0, 0);
        assertTrue(SubLevelHoldingChunk.canLoadSubLevel(level, new SubLevelData(new BoundingBox3d(2, 70, 2, 6, 74, 6))));
        assertNotNull(new PhysicsChunkTicketManager().addTicket(level, new PhysicsPipeline(), SectionPos.of(0, 4, 0),
                0, 4, 0, 33, 1));

        // No player has been added yet; the only one appears later, for the pinning check.
        new SubLevelPhysicsSystem(level, container).tick();
        assertFalse(vehicle.isRemoved(), "no player wants its cubes, yet it stays");

        // With atmosphere off, the default curve equals Sable's createDefault one.
        DimensionPhysics air = DimensionPhysicsData.getDefault(level);
        assertEquals(DimensionPhysics.createDefault(level).pressureFunction().orElseThrow().getPoints(),
                air.pressureFunction().orElseThrow().getPoints());

        // host.mods here lists no standalone copy, and the fresh player has nothing pinned for
        // chunk 0,0.
        assertFalse(MicImmersivePortalsBridge.isChunkPinnedFor(server.addPlayer(0, 64, 0), Level.OVERWORLD, 0, 0),
                "nothing is pinned without the standalone copy");
    }
}
