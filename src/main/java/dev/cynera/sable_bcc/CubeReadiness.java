package dev.cynera.sable_bcc;

import dev.cynera.CyneRa;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Whether the terrain cubes under a saved vehicle are loaded, asked of Better Cubic Chunks by reflection,
 * so that the vehicle waits for its terrain before it wakes in a cubic world.
 */
public final class CubeReadiness {

    /** Cube layers below the bounds that must be loaded too. */
    public static final int SECTIONS_BELOW = 1;

    private static final String PREFIX = "[Make it Compatible: Sable] Sable x Better Cubic Chunks: ";

    /** Off with {@code -Dcynera.sableBcc.cubeGate=false}. */
    private static final boolean ENABLED =
            !"false".equalsIgnoreCase(System.getProperty("cynera.sableBcc.cubeGate"));

    /** Resolved once; unavailable once Better Cubic Chunks lacks what is asked of it. */
    private static volatile boolean unavailable;
    private static volatile boolean resolved;
    private static Method levelIsCubic;
    private static Method columnState;
    private static Method cubeStatus;
    private static Object full;

    private static boolean waitLogged;

    private CubeReadiness() {
    }

    /**
     * Whether the cubes under {@code bounds}, widened by a block and {@link #SECTIONS_BELOW} layers down,
     * are all loaded. A level that is not cubic is ready at once, and so is a level this cannot ask.
     */
    public static boolean ready(final ServerLevel level, final BoundingBox3dc bounds) {
        // Null bounds, a disabled gate or an unavailable mod all count as ready, so a vehicle is
        // never held back for them.
        if (!ENABLED || unavailable || bounds == null) {
            return true;
        }

        try {
            // This check is unsynchronized; resolve() checks again under its lock.
            if (!resolved) {
                resolve();
            }
            if (unavailable || !(Boolean) levelIsCubic.invoke(null, level)) {
                return true;
            }

            // Widens the bounds by a block, then >> 4 floor-divides by 16 into section
            // coordinates, negatives included. For example, minX 0.5 becomes -0.5, floored to -1,
            // and -1 >> 4 = -1.
            int x0 = Mth.floor(bounds.minX() - 1) >> 4;
            int x1 = Mth.floor(bounds.maxX() + 1) >> 4;
            int z0 = Mth.floor(bounds.minZ() - 1) >> 4;
            int z1 = Mth.floor(bounds.maxZ() + 1) >> 4;
            int y0 = (Mth.floor(bounds.minY() - 1) >> 4) - SECTIONS_BELOW;
            int y1 = Mth.floor(bounds.maxY() + 1) >> 4;
            int sections = level.getSectionsCount();

            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    // getChunkNow does not load the column; it answers null until the column is
                    // loaded.
                    LevelChunk column = level.getChunkSource().getChunkNow(x, z);
                    if (column == null) {
                        // The column is not loaded yet.
                        return waiting(level, bounds);
                    }
                    Object state = columnState.invoke(column);
                    if (state == null) {
                        // No cube table for this column: nothing to wait for.
                        continue;
                    }
                    for (int y = y0; y <= y1; y++) {
                        int index = level.getSectionIndexFromSectionY(y);
                        // Section indexes outside the level's height are skipped. The status is
                        // compared by identity with the FULL enum constant.
                        if (index >= 0 && index < sections && cubeStatus.invoke(state, index) != full) {
                            return waiting(level, bounds);
                        }
                    }
                }
            }
            return true;
        } catch (final ReflectiveOperationException | RuntimeException e) {
            // Any failure disables the gate for the rest of the game, and vehicles wake at once.
            unavailable = true;
            CyneRa.LOGGER.warn(PREFIX + "could not ask Better Cubic Chunks which cubes are loaded ({}); saved vehicles wake "
                    + "as Sable wakes them, before their terrain in a cubic world", e.toString());
            return true;
        }
    }

    private static boolean waiting(final ServerLevel level, final BoundingBox3dc bounds) {
        // Logged once per game, for the first vehicle that waits.
        if (!waitLogged) {
            waitLogged = true;
            CyneRa.LOGGER.info(PREFIX + "a saved vehicle near {} {} {} in {} waits for its terrain cubes before it wakes "
                    + "(said once per game)", Mth.floor(bounds.minX()), Mth.floor(bounds.minY()),
                    Mth.floor(bounds.minZ()), level.dimension().location());
        }
        return false;
    }

    private static synchronized void resolve() throws ReflectiveOperationException {
        if (resolved) {
            return;
        }
        try {
            Class<?> dims = Class.forName("dev.fallingcloud.bettercubicchunks.core.CubicDimensions");
            levelIsCubic = dims.getMethod("isCubic", Level.class);

            columnState = ChunkAccess.class.getMethod("bcc$state");
            Class<?> state = Class.forName("dev.fallingcloud.bettercubicchunks.chunk.CubicColumnState");
            cubeStatus = state.getMethod("status", int.class);
            Class<?> status = Class.forName("dev.fallingcloud.bettercubicchunks.core.CubeStatus");
            for (Object constant : status.getEnumConstants()) {
                // The constant is matched by its name, so its position in the enum does not
                // matter.
                if ("FULL".equals(((Enum<?>) constant).name())) {
                    full = constant;
                }
            }
            if (full == null) {
                throw new NoSuchFieldException("CubeStatus.FULL");
            }
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException e) {
            unavailable = true;
            CyneRa.LOGGER.warn(PREFIX + "this Better Cubic Chunks has no {} as expected; saved vehicles wake as Sable wakes them, "
                    + "before their terrain in a cubic world", e.getMessage());
        }
        // resolved is set even after a failure, so the lookup is never retried.
        resolved = true;
    }
}
