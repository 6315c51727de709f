package dev.cynera.immersive_portals_sable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import qouteall.imm_ptl.core.collision.PortalCollisionHandler;
import qouteall.imm_ptl.core.ducks.IEEntity;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Gated runtime verification of the portal-collision seam. With
 * {@code CYNERA_SEAM_SELF_TEST} set this runs two trials next to the
 * first player, each on its own spot:
 *
 * <ol>
 *   <li>trial 1: {@link PortalCollisionSeam#legacyOrderForSelfTest} —
 *       the 1.3.0 ordering, expected to block the player;</li>
 *   <li>trial 2: the fixed seam, expected to let the player walk into the
 *       same kind of portal.</li>
 * </ol>
 *
 * Each trial builds a stone wall with an Immersive Portals portal on its
 * face, makes the player walk at it (client-side, via
 * {@link PortalCollisionSeamSelfTestClient}) for up to 80 ticks, logs the
 * result and clears the site. After both trials a PASS/FAIL summary is
 * logged; if the variable's value contains "quit" the client stops.
 */
public final class PortalCollisionSeamSelfTest {
    private static final String ENV_FLAG = "CYNERA_SEAM_SELF_TEST";
    private static final String TAG = "SEAM SELF-TEST: ";

    /** Keys press while true; read by the client-side input driver. */
    static volatile boolean walking;
    /** Driver quits the client when set (trials done). */
    static volatile boolean quitRequested;

    private enum Phase {
        WAITING,
        SETTLE,
        WALK,
        DONE
    }

    /**
     * All state here is touched only on the server tick thread. walking and quitRequested are
     * volatile because the client tick reads them.
     */
    private static Phase phase = Phase.WAITING;
    private static long firstPlayerSeenNanos;
    private static int trial;
    private static int phaseTicks;

    private static Portal portal;
    private static final List<BlockPos> placed = new ArrayList<>();
    private static Vec3 destination;
    private static double wallZ;
    private static double furthestZ;
    private static boolean sawCollisionEntry;
    /**
     * Indexed by trial: 0 holds the 1.3.0 order result, 1 holds the fixed seam result.
     */
    private static final String[] results = new String[2];

    private static BlockPos startBase;

    private PortalCollisionSeamSelfTest() {}

    public static void registerIfRequested() {
        String value = System.getenv(ENV_FLAG);
        // Only presence of the variable arms the test. A value containing "quit", in any case,
        // also makes the client stop afterwards.
        if (value == null) return;
        NeoForge.EVENT_BUS.addListener(PortalCollisionSeamSelfTest::onServerTick);
        // The key driver is registered only on a client. Without it no key is pressed by this
        // code.
        if (FMLEnvironment.dist.isClient()) {
            PortalCollisionSeamSelfTestClient.register(
                    value.toLowerCase(Locale.ROOT).contains("quit"));
        }
        ImmersivePortalsSablePatch.EVENTS.warn(
                "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] " + TAG
                        + "armed ({} is set) - walls and portals will be built next to the first player.",
                ENV_FLAG);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        try {
            tick(event.getServer());
        } catch (Exception e) {
            ImmersivePortalsSablePatch.EVENTS.error(
                    "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] " + TAG
                            + "unexpected error - aborting.", e);
            finish(event.getServer());
        }
    }

    private static void tick(MinecraftServer server) {
        if (phase == Phase.DONE) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        // Nothing advances, not even phase ticks, while no player is online. The first listed
        // player is the test subject.
        if (players.isEmpty()) return;
        ServerPlayer player = players.getFirst();
        ServerLevel level = server.overworld();

        switch (phase) {
            case WAITING -> {
                // 0L means no player seen yet. The wait counts from the first sighting, not from
                // server start.
                if (firstPlayerSeenNanos == 0L) {
                    firstPlayerSeenNanos = System.nanoTime();
                }
                // Let chunks generate and sections mesh before blocks change.
                if (System.nanoTime() - firstPlayerSeenNanos < 20_000_000_000L
                        || player.level() != level) return;
                // 20_000_000_000 ns is 20 s, and the player must also stand in the overworld where
                // sites are built. startBase is fixed here, and both trial sites are offset from
                // it.
                startBase = player.blockPosition();
                startTrial(level, player);
            }
            case SETTLE -> {
                // ~2s for the new wall and portal to settle before the walk starts.
                if (++phaseTicks < 40) return;
                // Walking switches on only after settling, so the client driver starts pressing
                // forward from this tick.
                walking = true;
                phase = Phase.WALK;
                phaseTicks = 0;
            }
            case WALK -> {
                phaseTicks++;
                // Example: the start is about 40.2 blocks from the destination, so coming within 6
                // means the portal carried the player.
                if (player.level() == level && player.position().distanceTo(destination) < 6.0) {
                    endTrial(server, "crossed (arrived at the destination after " + phaseTicks + " ticks)");
                    return;
                }
                // furthestZ is the closest approach to the wall. Example: a player flush against
                // the wall has its centre 0.3 blocks out (half its 0.6 width), logged as 0.300.
                furthestZ = Math.max(furthestZ, player.getZ());
                PortalCollisionHandler handler = ((IEEntity) player).ip_getPortalCollisionHandler();
                // Sticky OR: this records whether a collision entry appeared on any tick of the
                // walk.
                sawCollisionEntry |= handler != null && handler.hasCollisionEntry();
                // 80 ticks is about 4 s of walking before the trial counts as blocked.
                if (phaseTicks >= 80) {
                    endTrial(server, String.format(
                            Locale.ROOT,
                            "blocked (after %d ticks the player's centre got to %.3f "
                                    + "blocks in front of the wall face; portal collision entry "
                                    + "seen: %s)",
                            phaseTicks, wallZ - furthestZ, sawCollisionEntry));
                }
            }
            default -> {}
        }
    }

    private static void startTrial(ServerLevel level, ServerPlayer player) {
        // Trial 0 runs with the old order, and trial 1 clears the flag.
        PortalCollisionSeam.legacyOrderForSelfTest = trial == 0;
        // Each trial on its own spot so the two site walls never overlap.
        int bx = startBase.getX() + 4 + trial * 16;
        // The wall stands 6 blocks ahead of the start. Trial x offsets of 4 and 20 leave 9 free
        // blocks between the 7-wide walls.
        int bz = startBase.getZ() + 6;
        // Ground height is taken on the walking line in front of the wall, so the wall base and
        // the player's feet share one floor.
        int groundY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                bx,
                bz - 3);
        // The wall the player walks into: 7 wide, 4 tall, at floor height.
        for (int x = bx - 3; x <= bx + 3; x++) {
            for (int y = groundY; y < groundY + 4; y++) {
                BlockPos pos = new BlockPos(x, y, bz);
                level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
                // Every block is recorded so clearSite() can set it to air. It does not restore
                // what stood there before.
                placed.add(pos);
            }
        }
        wallZ = bz;
        // Portal plane just in front of the wall face; the destination is in
        // the same dimension, 40 blocks along x.
        double planeZ = bz - 0.001;
        destination = new Vec3(bx + 0.5 + 40.0, groundY + 1.5, planeZ);
        portal = Portal.ENTITY_TYPE.create(level);
        if (portal == null) {
            throw new IllegalStateException("could not create a portal entity");
        }
        portal.setOriginPos(new Vec3(bx + 0.5, groundY + 1.5, planeZ));
        portal.setDestinationDimension(level.dimension());
        portal.setDestination(destination);
        // The portal is 2 wide and 3 tall, spanning x and y so it lies flat against the wall face.
        portal.setOrientationAndSize(new Vec3(-1, 0, 0), new Vec3(0, 1, 0), 2.0, 3.0);
        level.addFreshEntity(portal);

        // Yaw 0 faces +z, so pressing forward walks straight at the wall.
        player.teleportTo(level, bx + 0.5, groundY, bz - 3.5, 0.0f, 0.0f);
        // Per-trial measurements are reset here so trial 1 never inherits trial 0's approach or
        // entry flag.
        furthestZ = player.getZ();
        sawCollisionEntry = false;
        phase = Phase.SETTLE;
        phaseTicks = 0;
        ImmersivePortalsSablePatch.EVENTS.info("[Make it Compatible: Immersive Portals / Immersive Portals x Sable] "
                        + TAG + "trial {} ({}) - wall face at z={},"
                        + " portal at ({}, {}, {}), player walking from z={}.",
                trial,
                trial == 0 ? "1.3.0 order" : "fixed seam",
                bz,
                bx + 0.5,
                groundY + 1.5,
                planeZ,
                bz - 3.5);
    }

    private static void endTrial(MinecraftServer server, String result) {
        walking = false;
        // Stored before trial is incremented, so the index is the trial that just ended.
        results[trial] = result;
        ImmersivePortalsSablePatch.EVENTS.info("[Make it Compatible: Immersive Portals / Immersive Portals x Sable] "
                        + TAG + "trial {} ({}): {}.",
                trial, trial == 0 ? "1.3.0 order" : "fixed seam", result);
        clearSite(server.overworld());
        trial++;
        // The next trial starts on this same tick. With no player online, the summary runs with
        // results[1] null, which reads as FAIL.
        if (trial < 2) {
            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (!players.isEmpty()) {
                startTrial(server.overworld(), players.getFirst());
                return;
            }
        }
        // PASS depends only on the fixed seam crossing. The 1.3.0 trial changes only the wording.
        boolean fixedCrossed = results[1] != null && results[1].startsWith("crossed");
        boolean legacyBlocked = results[0] != null && results[0].startsWith("blocked");
        ImmersivePortalsSablePatch.EVENTS.info("[Make it Compatible: Immersive Portals / Immersive Portals x Sable] "
                        + TAG + "{} - fixed seam {}; 1.3.0 order {}.",
                fixedCrossed ? "PASS" : "FAIL",
                fixedCrossed ? "lets the player into a portal on a wall" : "still keeps the player out",
                legacyBlocked ? "blocks them (the reported bug, reproduced)" : "did not block them (bug not reproduced)");
        finish(server);
    }

    private static void clearSite(ServerLevel level) {
        if (portal != null && !portal.isRemoved()) {
            portal.remove(Entity.RemovalReason.DISCARDED);
        }
        portal = null;
        for (BlockPos pos : placed) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        placed.clear();
    }

    /**
     * This is also the abort path, so it resets the legacy flag and clears the site whatever trial
     * was running.
     */
    private static void finish(MinecraftServer server) {
        walking = false;
        PortalCollisionSeam.legacyOrderForSelfTest = false;
        clearSite(server.overworld());
        phase = Phase.DONE;
        // Set even when no quit was asked for. The client acts on it only when registered with
        // quitWhenDone.
        quitRequested = true;
    }
}
