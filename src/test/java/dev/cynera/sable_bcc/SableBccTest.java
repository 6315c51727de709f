/*
 * Checks what this package's patch changes in Sable, in TerraForged Cubic worlds of vertical scale
 * 4: where the plot grid starts, how plot chunks count their cubes, when a saved sub-level may
 * load, when a physics ticket is given, which sub-levels a tick puts away, and the air-pressure
 * curve. Each helper call builds a fresh server, so the tests share no world.
 */
package dev.cynera.sable_bcc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fallingcloud.bettercubicchunks.chunk.CubicColumn;
import dev.fallingcloud.bettercubicchunks.chunk.CubicColumnState;
import dev.fallingcloud.bettercubicchunks.core.CubeStatus;
import dev.fallingcloud.terraforgedcubic.TerraForgedCubicGenerator;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.physics.config.dimension_physics.BezierResourceFunction.BezierPoint;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysics;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunk;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicket;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager;

import host.Logs;
import host.Woven;

import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Jobs 9 to 14 through Sable's woven calls, in a TerraForged Cubic world of vertical scale 4. */
@ExtendWith(Woven.class)
class SableBccTest {
    static {
        System.setProperty("host.mods", "sable,bettercubicchunks,terraforgedcubic");
        // Set before any world is built. The air test's divide by 4 and its x4.0 both come from
        // this scale.
        System.setProperty("terraforgedcubic.verticalScale", "4");
    }

    private static ServerLevel level() {
        return new MinecraftServer(new TerraForgedCubicGenerator()).overworld();
    }

    private static CubicColumnState cubes(ServerLevel level, int x, int z) {
        // The cast to CubicColumn exposes bcc$state, the per-cube status list of that column.
        return ((CubicColumn) level.getChunkSource().getChunk(x, z)).bcc$state();
    }

    @Test
    void plotGridIsMovedInsideThePacking() {
        ServerSubLevelContainer container = new ServerSubLevelContainer(level());
        // +-8388607 blocks less 8 plots of 64 holds a grid of 1024 plots from plot 130039 at the highest.
        assertEquals(130039, container.getOriginX());
        // By the sums in the comment above, (8388607 − 8·64) / 64 gives 131063 whole plots, and
        // 131063 − 1024 = 130039. The z origin must match.
        assertEquals(130039, container.getOriginZ());
        assertEquals(5, PlotOrigin.fit(container.getLevel(), 5, 10, 2, "x"), "a grid that fits stays");
        assertEquals(312_500, PlotOrigin.fit(container.getLevel(), 312_500, 20, 2, "x"), "a grid too large stays");
    }

    @Test
    void plotChunkCountsAsReceivedCubes() {
        ServerSubLevel vehicle = new ServerSubLevelContainer(level()).allocate(new Vector3d(0, 80, 0), new Vector3d(1, 1, 1));
        // The plot's first chunk is its plot coordinate shifted left by LOG_PLOT_SIZE. Every cube
        // of that chunk must read FULL at once, unlike a fresh world column.
        int log = SubLevelContainer.LOG_PLOT_SIZE;
        CubicColumnState state = ((CubicColumn) vehicle.getPlot().getChunk(
                new ChunkPos(vehicle.getPlot().plotX() << log, vehicle.getPlot().plotZ() << log))).bcc$state();
        for (int i = 0; i < state.size(); i++) assertEquals(CubeStatus.FULL, state.status(i));
    }

    @Test
    void savedVehicleWaitsUntilTheCubesUnderItAreFull() {
        ServerLevel level = level();
        // The bounds from Y 70 to 74 lie in section 4 (Y 64 to 79). Section 3 (Y 48 to 63) is the
        // layer below, so loading waits for both sections.
        SubLevelData data = new SubLevelData(new BoundingBox3d(2, 70, 2, 6, 74, 6));
        CubicColumnState state = cubes(level, 0, 0);
        assertFalse(SubLevelHoldingChunk.canLoadSubLevel(level, data));
        // The cubes of the bounds (Y 64..79) are full, the layer below them is not yet.
        state.set(level.getSectionIndexFromSectionY(4), CubeStatus.FULL);
        assertFalse(SubLevelHoldingChunk.canLoadSubLevel(level, data));
        state.set(level.getSectionIndexFromSectionY(3), CubeStatus.FULL);
        assertTrue(SubLevelHoldingChunk.canLoadSubLevel(level, data));
    }

    @Test
    void newTicketOnlyForAFullCube() {
        ServerLevel level = level();
        PhysicsChunkTicketManager tickets = new PhysicsChunkTicketManager();
        PhysicsPipeline pipeline = new PhysicsPipeline();
        SectionPos section = SectionPos.of(1, 4, 1);
        CubicColumnState state = cubes(level, 1, 1);
        // While section 4 of column 1,1 is not FULL, no ticket is made and addTicket returns null.
        assertNull(tickets.addTicket(level, pipeline, section, 1, 4, 1, 33, 1));
        state.set(level.getSectionIndexFromSectionY(4), CubeStatus.FULL);
        PhysicsChunkTicket ticket = tickets.addTicket(level, pipeline, section, 1, 4, 1, 33, 2);
        assertNotNull(ticket);
        // Emptying the cube after the ticket exists does not take the ticket away; the check gates
        // only new tickets.
        state.set(level.getSectionIndexFromSectionY(4), CubeStatus.EMPTY);
        assertSame(ticket, tickets.addTicket(level, pipeline, section, 1, 4, 1, 33, 3), "a held ticket is kept");
    }

    @Test
    void vehicleOnCubesNobodyWantsIsPutAwayUnlessForcedOrCarryingAPlayer() {
        MinecraftServer server = new MinecraftServer(new TerraForgedCubicGenerator());
        ServerSubLevelContainer container = new ServerSubLevelContainer(server.overworld());
        ServerSubLevel plain = container.allocate(new Vector3d(500, 80, 500), new Vector3d(2, 1, 2));
        ServerSubLevel forced = container.allocate(new Vector3d(600, 80, 500), new Vector3d(2, 1, 2));
        container.setForceLoaded(forced, true);
        // 200 blocks long: its far end lies on cubes the player on its near end does not want.
        ServerSubLevel carrying = container.allocate(new Vector3d(800, 80, 500), new Vector3d(100, 1, 2));
        // The player at x 710 stands on carrying's near end, which spans x 700 to 900 by the
        // comment above.
        server.addPlayer(710, 81, 500);
        new SubLevelPhysicsSystem(server.overworld(), container).tick();
        assertTrue(plain.isRemoved());
        assertFalse(forced.isRemoved());
        assertFalse(carrying.isRemoved());
        // After one tick, plain is removed and gone from the list while the other two stay in
        // order, and one sub-level sits in the holding chunk map.
        assertEquals(List.of(forced, carrying), container.getAllSubLevels());
        assertEquals(1, container.getHoldingChunkMap().heldCount());
    }

    @Test
    void terraForgedAirIsStretchedAndAChangeIsLoggedWithTheOneBefore() {
        List<BezierPoint> air = DimensionPhysicsData.getDefault(level()).pressureFunction().orElseThrow().getPoints();
        // The sea-level slope of -0.004, divided by the scale of 4, gives -0.001.
        assertTrue(air.contains(new BezierPoint(63, 1.0, -0.004 / 4)), "the fall at sea level is slowed 4 times");
        // The last point's slope is compared with itself, so only its Y of 320 and its pressure of
        // 0 are checked.
        assertEquals(new BezierPoint(320, 0.0, air.getLast().slope()), air.getLast());
        ServerLevel plain = new MinecraftServer(new ChunkGenerator()).overworld();
        // A one-element array lets the lambda hand back its result, since a lambda can only assign
        // through effectively final locals.
        DimensionPhysics[] own = new DimensionPhysics[1];
        String log = Logs.of(() -> own[0] = DimensionPhysicsData.getDefault(plain));
        assertEquals(DimensionPhysics.createDefault(plain).pressureFunction().orElseThrow().getPoints(),
                own[0].pressureFunction().orElseThrow().getPoints());
        // This plain world's call follows the TerraForged one in the same test. Its log must name
        // the world's own curve and the earlier curve that ends at Y 320 stretched x4.0.
        assertTrue(log.contains("this world's own") && log.contains("ends at Y 320, stretched x4.0"), log);
    }
}
