package dev.cynera.sable_bcc;

import dev.cynera.CyneRa;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Keeps Sable's physics from using cubes that Better Cubic Chunks has not fully loaded: a section of such a
 * cube is reported as not ready, a vehicle that reaches cubes no player wants is put away as Sable does with
 * a vehicle whose chunks unload, and, when enabled, a vehicle whose cubes are still loading waits in place.
 *
 * <p>Better Cubic Chunks is reached through reflection so that it stays an optional dependency. If it lacks
 * what is called here, the system disables itself and the physics reads the terrain as Sable reads it.
 */
public final class ShipTerrain {

    private static final String PREFIX = "[Make it Compatible: Sable] Sable x Better Cubic Chunks: ";

    /**
     * Enabled unless the property is exactly "false" in any case; an unset property leaves it on.
     */
    private static final boolean ENABLED =
            !"false".equalsIgnoreCase(System.getProperty("cynera.sableBcc.physicsCubes"));

    // Vehicles only wait for the cubes ahead of them when this system property is set.
    private static final boolean WAIT = Boolean.getBoolean("cynera.sableBcc.vehiclesWait");

    // Blocks above the top of a column's ground up to which cubes are required.
    private static final int ABOVE_GROUND = 64;
    // Margin in blocks around a vehicle's bounding box.
    private static final double REACH = 1.0;
    // Cap in blocks on how far a vehicle's motion over one step is looked ahead.
    private static final double AHEAD = 20.0;
    // Ticks between reports about a vehicle that is still waiting.
    private static final int LONG_WAIT = 1200;
    /**
     * The state a held vehicle is frozen in, and the velocity it gets back when let go.
     */
    private static final class Waiting {
        final Vector3d position;
        final Quaterniond orientation;
        // The velocity the vehicle had when it started waiting, given back when it is let go.
        final Vector3d linear;
        final Vector3d angular;
        // Ticks waited so far.
        int ticks;

        Waiting(Vector3d position, Quaterniond orientation,
                Vector3d linear, Vector3d angular) {
            this.position = position;
            this.orientation = orientation;
            this.linear = linear;
            this.angular = angular;
        }
    }

    // Vehicles held in place while their cubes load; weak keys so that removed vehicles drop out.
    private static final Map<ServerSubLevel, Waiting> WAITING = new WeakHashMap<>();

    /**
     * Both are volatile so every thread sees resolution and failure without locking.
     */
    private static volatile boolean unavailable;
    private static volatile boolean resolved;

    // The Better Cubic Chunks API, resolved reflectively in resolve().
    private static MethodHandle cubicOf;
    private static MethodHandle statusOf;
    private static MethodHandle tracker;
    private static MethodHandle isWanted;
    private static MethodHandle groundRange;
    private static MethodHandle cubeKey;
    // The ordinal of CubeStatus.FULL.
    private static int fullOrdinal;

    /**
     * Each message is logged once per game.
     */
    private static boolean heldLogged;
    private static boolean waitLogged;
    private static boolean copyLogged;

    // The state of the cubes a vehicle needs.
    private enum Need {
        // All of them are fully loaded.
        READY,
        // Some are missing, but each missing one is wanted, so it is coming.
        COMING,
        // A missing one is wanted by nobody.
        NOBODY
    }

    private ShipTerrain() {}

    /**
     * Whether the cube at the given cube coordinates is fully loaded; true when the check is disabled or
     * Better Cubic Chunks cannot be asked.
     */
    public static boolean sectionReady(ServerLevel level, int sectionX, int sectionY, int sectionZ) {
        // Without the check every cube reads as ready, which is how Sable reads terrain.
        if (!ENABLED || unavailable) return true;
        try {
            Object cubic = cubic(level);
            if (cubic == null) return true;
            boolean full = full(cubic, sectionX, sectionY, sectionZ);
            if (!full && !copyLogged) {
                copyLogged = true;
                CyneRa.LOGGER.info(PREFIX + "the physics waits for the cube {} {} {} in {} to load before it takes its blocks "
                        + "(said once per game)", sectionX, sectionY, sectionZ, level.dimension().location());
            }
            return full;
        } catch (Throwable t) {
            fail(t);
            // A failed query also reports ready, after the system disables itself.
            return true;
        }
    }

    /**
     * Puts away vehicles that reached cubes no player wants and, when waiting is enabled, holds vehicles in
     * place until the cubes around and ahead of them have loaded.
     */
    public static void tick(ServerLevel level, ServerSubLevelContainer container,
            PhysicsPipeline pipeline, double timeStep) {
        if (!ENABLED || unavailable || container == null || pipeline == null) return;
        try {
            Object cubic = cubic(level);
            if (cubic == null) return;
            List<ServerSubLevel> awake = container.getAllSubLevels();
            if (awake.isEmpty()) return;
            Collection<ServerSubLevel> forced = container.collectForceLoadedSubLevels();
            Object views = tracker.invoke(cubic);
            // Vehicles to put away; moved only after the loop, not while iterating the sub-levels.
            List<ServerSubLevel> away = null;
            for (ServerSubLevel vehicle : awake) {
                if (vehicle.isRemoved()) continue;
                BoundingBox3dc b = vehicle.boundingBox();
                if (b == null) continue;
                Waiting waiting = WAITING.get(vehicle);

                // The cubes the vehicle touches now, reaching one cube further down.
                Need here = need(cubic, views,
                        Mth.floor(b.minX() - REACH) >> 4,
                        (Mth.floor(b.minY() - REACH) >> 4) - 1,
                        Mth.floor(b.minZ() - REACH) >> 4,
                        Mth.floor(b.maxX() + REACH) >> 4,
                        Mth.floor(b.maxY() + REACH) >> 4,
                        Mth.floor(b.maxZ() + REACH) >> 4);

                // Nobody loads its cubes, nothing forces it and no player is aboard: put it away.
                if (here == Need.NOBODY && !forced.contains(vehicle) && !playerAboard(level, b)) {
                    if (away == null) away = new ArrayList<>(2);
                    away.add(vehicle);
                    continue;
                }
                if (!WAIT) {
                    if (waiting != null) letGo(pipeline, vehicle, waiting);
                    continue;
                }
                // Distance covered in this step, using the velocity from before the wait while held.
                double dx = Mth.clamp((waiting != null ? waiting.linear.x : vehicle.latestLinearVelocity.x) * timeStep, -AHEAD, AHEAD);
                double dy = Mth.clamp((waiting != null ? waiting.linear.y : vehicle.latestLinearVelocity.y) * timeStep, -AHEAD, AHEAD);
                double dz = Mth.clamp((waiting != null ? waiting.linear.z : vehicle.latestLinearVelocity.z) * timeStep, -AHEAD, AHEAD);
                // When the current cubes are not ready, that answer stands and the second scan is
                // skipped; a NOBODY vehicle that is forced or has a player aboard reaches here and
                // is held.
                Need ahead = here != Need.READY
                        ? here
                        : need(cubic, views,
                                Mth.floor(Math.min(b.minX(), b.minX() + dx) - REACH) >> 4,
                                (Mth.floor(Math.min(b.minY(), b.minY() + dy) - REACH) >> 4) - 1,
                                Mth.floor(Math.min(b.minZ(), b.minZ() + dz) - REACH) >> 4,
                                Mth.floor(Math.max(b.maxX(), b.maxX() + dx) + REACH) >> 4,
                                Mth.floor(Math.max(b.maxY(), b.maxY() + dy) + REACH) >> 4,
                                Mth.floor(Math.max(b.maxZ(), b.maxZ() + dz) + REACH) >> 4);
                if (ahead == Need.READY) {
                    if (waiting != null) letGo(pipeline, vehicle, waiting);
                    continue;
                }
                hold(level, pipeline, vehicle, waiting, b);
            }

            if (away == null) return;
            for (ServerSubLevel vehicle : away) {
                // Skips a vehicle removed after it was collected.
                if (vehicle.isRemoved()) continue;
                // Give a held vehicle back the velocity it had before it started waiting.
                Waiting waiting = WAITING.remove(vehicle);
                if (waiting != null) {
                    // Restores the pre-wait velocity first, so a held vehicle is not put away with
                    // the zero velocity that holding left it.
                    pipeline.resetVelocity(vehicle);
                    pipeline.addLinearAndAngularVelocity(vehicle, waiting.linear, waiting.angular);
                }
                BoundingBox3dc b = vehicle.boundingBox();
                // The column is the one under the box's centre: minX 30 and maxX 40 give 35 >> 4 =
                // 2.
                ChunkPos column = new ChunkPos(Mth.floor((b.minX() + b.maxX()) * 0.5) >> 4,
                        Mth.floor((b.minZ() + b.maxZ()) * 0.5) >> 4);
                if (!heldLogged) {
                    heldLogged = true;
                    CyneRa.LOGGER.info(PREFIX + "a vehicle near {} {} {} in {} reached ground that no player has loaded: "
                            + "it is put away until its cubes load again, as Sable does with a vehicle whose chunks unload "
                            + "(said once per game)",
                            Mth.floor(b.minX()), Mth.floor(b.minY()), Mth.floor(b.minZ()),
                            level.dimension().location());
                }
                container.getHoldingChunkMap().moveToUnloaded(vehicle, column);
            }
        } catch (Throwable t) {
            fail(t);
        }
    }

    /**
     * The pose is taken only on the first tick of a wait, and every later tick resets the velocity
     * and teleports back to it, so motion during a step is undone.
     */
    private static void hold(ServerLevel level, PhysicsPipeline pipeline, ServerSubLevel vehicle,
            Waiting waiting, BoundingBox3dc b) {
        if (waiting == null) {
            // Copies, so later changes to the live pose do not move the stored one.
            waiting = new Waiting(
                    new Vector3d(vehicle.logicalPose().position()),
                    new Quaterniond(vehicle.logicalPose().orientation()),
                    pipeline.getLinearVelocity(vehicle, new Vector3d()),
                    pipeline.getAngularVelocity(vehicle, new Vector3d()));
            WAITING.put(vehicle, waiting);
            if (!waitLogged) {
                waitLogged = true;
                CyneRa.LOGGER.info(PREFIX + "a vehicle near {} {} {} in {} waits where it is for the cubes ahead of it "
                        + "to load (said once per game)",
                        Mth.floor(b.minX()), Mth.floor(b.minY()), Mth.floor(b.minZ()),
                        level.dimension().location());
            }
        }
        // Pre-increment makes the first report come at tick 1200, shown as 1200 / 20 = 60 s.
        if (++waiting.ticks % LONG_WAIT == 0) {
            CyneRa.LOGGER.info(PREFIX + "a vehicle near {} {} {} in {} has waited {} s for the cubes ahead of it",
                    Mth.floor(b.minX()), Mth.floor(b.minY()), Mth.floor(b.minZ()),
                    level.dimension().location(), waiting.ticks / 20);
        }
        // Keep it where it started waiting.
        pipeline.resetVelocity(vehicle);
        pipeline.teleport(vehicle, waiting.position, waiting.orientation);
    }

    /**
     * Velocity is zeroed and then the stored one added, so the vehicle leaves with exactly its
     * pre-wait motion; it is woken because holding kept it still.
     */
    private static void letGo(PhysicsPipeline pipeline, ServerSubLevel vehicle, Waiting waiting) {
        WAITING.remove(vehicle);
        pipeline.resetVelocity(vehicle);
        pipeline.addLinearAndAngularVelocity(vehicle, waiting.linear, waiting.angular);
        pipeline.wakeUp(vehicle);
    }

    /**
     * The state of the cubes in the given range, each column checked only up to {@link #ABOVE_GROUND} blocks
     * above its known ground.
     */
    private static Need need(Object cubic, Object views,
            int minCubeX, int minCubeY, int minCubeZ, int maxCubeX, int maxCubeY, int maxCubeZ)
            throws Throwable {
        Need need = Need.READY;
        for (int x = minCubeX; x <= maxCubeX; x++) {
            for (int z = minCubeZ; z <= maxCubeZ; z++) {
                int[] ground = (int[]) groundRange.invoke(cubic, x, z);
                // Without a known ground the column is checked without a ceiling.
                int topCube = ground == null ? Integer.MAX_VALUE : (ground[1] + ABOVE_GROUND) >> 4;
                for (int y = minCubeY; y <= Math.min(maxCubeY, topCube); y++) {
                    if (full(cubic, x, y, z)) continue;
                    // A missing cube that nobody wants settles the answer as NOBODY at once, so
                    // the rest of the range is not scanned; the casts fix the call types the
                    // method handles are invoked with.
                    if (!((boolean) isWanted.invoke(views, (long) cubeKey.invoke(x, y, z)))) return Need.NOBODY;
                    need = Need.COMING;
                }
            }
        }
        return need;
    }

    /** Whether a player is inside the bounding box or close around it. */
    private static boolean playerAboard(ServerLevel level, BoundingBox3dc b) {
        for (ServerPlayer player : level.players()) {
            double x = player.getX();
            double y = player.getY();
            double z = player.getZ();
            // Two blocks of margin on each side, one more above the top, so a player standing on
            // the vehicle counts.
            if (x >= b.minX() - 2 && x <= b.maxX() + 2
                    && y >= b.minY() - 2 && y <= b.maxY() + 3
                    && z >= b.minZ() - 2 && z <= b.maxZ() + 2) return true;
        }
        return false;
    }

    private static boolean full(Object cubic, int cubeX, int cubeY, int cubeZ) throws Throwable {
        Object status = statusOf.invoke(cubic, (long) cubeKey.invoke(cubeX, cubeY, cubeZ));
        // A null status counts as not loaded, and any status declared at or after FULL counts as
        // full.
        return status != null && ((Enum<?>) status).ordinal() >= fullOrdinal;
    }

    /**
     * Resolves on first use; null means Better Cubic Chunks cannot be asked.
     */
    private static Object cubic(ServerLevel level) throws Throwable {
        if (!resolved) resolve();
        if (unavailable) return null;
        return cubicOf.invoke(level);
    }

    /**
     * Only the first failure is logged; afterwards every entry point returns early, so no vehicle
     * is held or put away any more.
     */
    private static void fail(Throwable t) {
        if (!unavailable) {
            unavailable = true;
            WAITING.clear();
            CyneRa.LOGGER.warn(PREFIX + "could not ask Better Cubic Chunks about its cubes ({}); the physics reads "
                    + "the terrain as Sable reads it", t.toString());
        }
    }

    /**
     * Synchronized with a second check, so concurrent first calls resolve only once.
     */
    private static synchronized void resolve() {
        if (resolved) return;
        try {
            // Only public members are found; asType turns the Better Cubic Chunks types into
            // Object so callers need none of them at compile time.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            Class<?> levelIface = Class.forName("dev.fallingcloud.bettercubicchunks.server.ICubicServerLevel");
            Class<?> cubicLevel = Class.forName("dev.fallingcloud.bettercubicchunks.server.CubicServerLevel");
            Class<?> status = Class.forName("dev.fallingcloud.bettercubicchunks.core.CubeStatus");
            Class<?> viewTracker = Class.forName("dev.fallingcloud.bettercubicchunks.server.tracking.CubeViewTracker");
            Class<?> cubePos = Class.forName("dev.fallingcloud.bettercubicchunks.core.CubePos");

            cubicOf = lookup.findVirtual(levelIface, "bcc$cubic",
                            MethodType.methodType(cubicLevel))
                    .asType(MethodType.methodType(Object.class, ServerLevel.class));
            statusOf = lookup.findVirtual(cubicLevel, "statusOf",
                            MethodType.methodType(status, long.class))
                    .asType(MethodType.methodType(Object.class, Object.class, long.class));
            tracker = lookup.findVirtual(cubicLevel, "tracker",
                            MethodType.methodType(viewTracker))
                    .asType(MethodType.methodType(Object.class, Object.class));
            isWanted = lookup.findVirtual(viewTracker, "isWanted",
                            MethodType.methodType(boolean.class, long.class))
                    .asType(MethodType.methodType(boolean.class, Object.class, long.class));
            groundRange = lookup.findVirtual(cubicLevel, "columnGroundRange",
                            MethodType.methodType(int[].class, int.class, int.class))
                    .asType(MethodType.methodType(int[].class, Object.class, int.class, int.class));
            cubeKey = lookup.findStatic(cubePos, "asLong",
                    MethodType.methodType(long.class, int.class, int.class, int.class));

            // -1 marks FULL as not found; the throw sends that case to the same handler as a
            // missing class or method.
            fullOrdinal = -1;
            for (Object constant : status.getEnumConstants()) {
                if ("FULL".equals(((Enum<?>) constant).name())) fullOrdinal = ((Enum<?>) constant).ordinal();
            }
            if (fullOrdinal < 0) throw new NoSuchFieldException("CubeStatus.FULL");
        } catch (ReflectiveOperationException | ClassCastException e) {
            unavailable = true;
            CyneRa.LOGGER.warn(PREFIX + "this Better Cubic Chunks has no {} as expected; the physics reads the "
                    + "terrain as Sable reads it", e.getMessage());
        }
        // Set even after a failure, so resolution is tried only once; it is written last, so a
        // thread that reads it as true also sees the handles.
        resolved = true;
    }
}
