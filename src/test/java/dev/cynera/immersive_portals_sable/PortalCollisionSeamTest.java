/*
 * Drives the portal-collision seam in this JVM. Each instance builds a server, a stone wall 7 wide
 * and 4 high in the plane z=6, and a 2 by 3 portal on its face whose destination lies 40 blocks
 * along x; the tests then move entities with Entity.move and read back where they end. JUnit makes
 * a new instance per test, but legacyOrderForSelfTest and enableServerCollision are static, so
 * each is reset in a finally block.
 */
package dev.cynera.immersive_portals_sable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.micimmptl.immptl.RenderedPortalChunkPinning;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;

import host.Logs;
import host.Woven;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.portal.Portal;

@ExtendWith(Woven.class)
class PortalCollisionSeamTest {
    static {
        System.setProperty("host.mods", "sable,imm_ptl,micimmptl@1.3.0");
    }

    private static final String FALLBACK = "collision seam fallback in use";
    private static final String NEAR = "does not carry it";
    /** The wall face is at z=6, the floor's top at y=64; the player starts with its box 0.2 before the face. */
    private final MinecraftServer server = new MinecraftServer(new ChunkGenerator());
    private final ServerLevel level = server.overworld();
    /**
     * A player is 0.6 wide, so its box reaches z 5.8.
     */
    private final ServerPlayer player = server.addPlayer(0.5, 64, 5.5);

    PortalCollisionSeamTest() {
        level.getChunkSource().getChunk(0, 0);
        for (int x = -3; x <= 3; x++) {
            for (int y = 64; y < 68; y++) level.setBlockAndUpdate(new BlockPos(x, y, 6), Blocks.STONE.defaultBlockState());
        }
        Portal portal = Portal.ENTITY_TYPE.create(level);
        portal.setOriginPos(new Vec3(0.5, 65.5, 5.999));
        portal.setDestinationDimension(level.dimension());
        portal.setDestination(new Vec3(40.5, 65.5, 5.999));
        portal.setOrientationAndSize(new Vec3(-1, 0, 0), new Vec3(0, 1, 0), 2.0, 3.0);
        level.addFreshEntity(portal);
    }

    private double walk(Entity entity, double x, double y, double z) {
        entity.move(MoverType.SELF, new Vec3(x, y, z));
        return entity.getZ();
    }

    @Test
    void playerWalksIntoPortalOnWall() {
        // Through the seam, the step of 1 passes the portal and ends at z 6.5. In the legacy order
        // the wall stops the box at the face: 5.5 + 0.2 = 5.7.
        String log = Logs.of(() -> assertEquals(6.5, walk(player, 0, 0, 1), 1e-6));
        player.teleportTo(0.5, 64, 5.5);
        PortalCollisionSeam.legacyOrderForSelfTest = true;
        try {
            log += Logs.of(() -> assertEquals(5.7, walk(player, 0, 0, 1), 1e-6));
        } finally {
            PortalCollisionSeam.legacyOrderForSelfTest = false;
        }
        assertFalse(log.contains(FALLBACK), log);
        log = Logs.of(() -> {
            PortalCollisionSeam.reportInnerHalfMissing();
            PortalCollisionSeam.reportInnerHalfMissing();
        });
        // Two reports must log the fallback text once. Split with limit -1 keeps trailing empty
        // pieces, so the count is pieces minus one even when the text ends the log.
        assertEquals(1, log.split(FALLBACK, -1).length - 1, log);
    }

    @Test
    void serverWithoutServerCollision() {
        // A non-player mob at z 2.5. With server collision off it is expected not to move, while
        // the player's whole move of (0, -2, 2) is applied and ends at (0.5, 62, 7.5).
        Entity mob = new Entity(new EntityType<Entity>(null, 0.6f, 1.8f), level) {};
        mob.teleportTo(0.5, 64, 2.5);
        IPGlobal.enableServerCollision = false;
        try {
            assertEquals(2.5, walk(mob, 0, 0, 1));
            walk(player, 0, -2, 2);
        } finally {
            IPGlobal.enableServerCollision = true;
        }
        assertEquals(new Vec3(0.5, 62, 7.5).toString(), player.position().toString());
    }

    @Test
    void oversizedMovesAreDropped() {
        // Both moves, 61 down with 3 back and then 30 back, are expected to be dropped, which
        // leaves the player where it started.
        walk(player, 0, -61, -3);
        walk(player, 0, 0, -30);
        assertEquals(new Vec3(0.5, 64, 5.5).toString(), player.position().toString());
    }

    @Test
    void subLevelsKeepTheirCollision() {
        // A sub-level just under the player counts as carrying it, so the seam leaves the move to
        // Sable's collision and the wall stops the box at 5.7.
        new ServerSubLevelContainer(level).allocate(new Vector3d(0.5, 63.5, 5.5), new Vector3d(1, 0.5, 0.4));
        assertEquals(5.7, walk(player, 0, 0, 1), 1e-6);
    }

    @Test
    void fallbackNotesNearSubLevelOnce() {
        // Placed beside the player rather than under it, so the test expects it to count as near
        // but not carrying.
        new ServerSubLevelContainer(level).allocate(new Vector3d(3, 65, 5.5), new Vector3d(0.5, 0.5, 0.5));
        PortalCollisionSeam.legacyOrderForSelfTest = true;
        String fallback;
        try {
            fallback = Logs.of(() -> walk(player, 0, 0, 1));
        } finally {
            PortalCollisionSeam.legacyOrderForSelfTest = false;
        }
        // The legacy walk stopped at 5.7, so the seam's walk of 1 ends at 6.7 and must not note
        // the near sub-level.
        String seam = Logs.of(() -> assertEquals(6.7, walk(player, 0, 0, 1), 1e-6));
        assertTrue(fallback.contains(NEAR), fallback);
        assertFalse(seam.contains(NEAR), seam);
    }

    @Test
    void asksTheStandaloneCopyForPinnedChunks() {
        // Checking the swapped pair (4, 3) shows that the bridge keeps x and z apart.
        RenderedPortalChunkPinning.pin(player, Level.OVERWORLD, 3, 4);
        assertTrue(MicImmersivePortalsBridge.isChunkPinnedFor(player, Level.OVERWORLD, 3, 4));
        assertFalse(MicImmersivePortalsBridge.isChunkPinnedFor(player, Level.OVERWORLD, 4, 3));
    }
}
