package dev.cynera.sable_bcc;

import dev.cynera.CyneRa;

import java.lang.reflect.Method;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Marks the chunks of vehicles' plots as loaded cubes in Better Cubic Chunks' own record, through
 * its {@code markAllReceived}, found by reflection.
 * <p>
 * Off, or on a Better Cubic Chunks without that method, plots stay unmarked.
 */
public final class PlotCubes {

	private static final String PREFIX = "[Make it Compatible: Sable] Sable x Better Cubic Chunks: ";

	/** Off with {@code -Dcynera.sableBcc.plotCubes=false}. */
	private static final boolean ENABLED =
			!"false".equalsIgnoreCase(System.getProperty("cynera.sableBcc.plotCubes"));

	/** Resolved once; unavailable once Better Cubic Chunks lacks what is asked of it. */
	private static volatile boolean unavailable;
	private static volatile boolean resolved;
	private static Method columnState;
	private static Method markAll;

	/** So the first plot marked is logged once. */
	private static boolean logged;

	private PlotCubes() {
	}

	/** Records that every cube of {@code chunk} has been received. */
	public static void markLoaded(final LevelChunk chunk) {
		// With the feature off, the mod unavailable or a null chunk, this does nothing.
		if (!ENABLED || unavailable || chunk == null) {
			return;
		}
		try {
			if (!resolved) {
				resolve();
			}
			if (unavailable) {
				return;
			}
			// bcc$state is looked up on ChunkAccess, and a null answer means the column has no
			// cube state.
			Object state = columnState.invoke(chunk);
			if (state == null) {
				// Not a cubic column.
				return;
			}
			// Every cube of the column.
			markAll.invoke(state);

			if (!logged) {
				logged = true;
				CyneRa.LOGGER.info(PREFIX + "the chunks of vehicles' plots count as loaded cubes "
                        + "({} {} in {} the first; said once per game)",
                         chunk.getPos().x, chunk.getPos().z,
                         chunk.getLevel().isClientSide() ? "a client" : "the server");
			}
		} catch (final ReflectiveOperationException | RuntimeException e) {
			// Stop trying after the first failure.
			unavailable = true;
			CyneRa.LOGGER.warn(PREFIX + "could not mark a plot's cubes loaded ({}); entities and contraptions on vehicles "
                    + "may stand still in a cubic world", e.toString());
		}
	}

	private static synchronized void resolve() {
		if (resolved) {
			return;
		}
		try {
			columnState = ChunkAccess.class.getMethod("bcc$state");
			Class<?> state = Class.forName("dev.fallingcloud.bettercubicchunks.chunk.CubicColumnState");
			markAll = state.getMethod("markAllReceived");
		} catch (final ClassNotFoundException | NoSuchMethodException e) {
			// Better Cubic Chunks is absent or lacks what is asked of it.
			unavailable = true;
			CyneRa.LOGGER.warn(PREFIX + "this Better Cubic Chunks has no {} as expected; entities and contraptions on "
                    + "vehicles may stand still in a cubic world", e.getMessage());
		}
		// resolved is set even after a failure, so the lookup runs only once.
		resolved = true;
	}
}
