package dev.cynera.sable_bcc;

import dev.cynera.CyneRa;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.Level;

/**
 * Keeps Sable's plot grid inside the horizontal range Better Cubic Chunks' position packing holds.
 * <p>
 * When the grid at Sable's origin does not fit within the packing's limit, less a margin of
 * {@link #MARGIN_PLOTS} plots, it is moved along that axis in whole plots to the highest origin that
 * fits. When it fits, Sable's origin is kept.
 */
public final class PlotOrigin {

	/** Plots kept clear between the grid and the packing's limit. */
	public static final int MARGIN_PLOTS = 8;

	/** Better Cubic Chunks' position packing, by name: it may not be installed. */
	private static final String ACTIVE_PACKING =
			"dev.fallingcloud.bettercubicchunks.core.ActivePacking";

	/**
	 * The packing's horizontal limit, read once: {@code -1} until read, {@link Integer#MAX_VALUE} when
	 * there is none to keep to.
	 */
	private static volatile int limit = -1;

	private static final String PREFIX = "[Make it Compatible: Sable] Sable x Better Cubic Chunks: ";

	private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

	private PlotOrigin() {
	}

	/**
	 * The plot origin along {@code axis} at which the whole grid fits within the packing's limit:
	 * {@code origin} itself when it fits or when nothing does, else the highest origin that fits.
	 */
	public static int fit(
			final Level level,
			final int origin,
			final int logSideLength,
			final int logPlotSize,
			final String axis
	) {
		int max = maxBlockXZ();
		if (max == Integer.MAX_VALUE) {
			return origin;
		}
		// For example, logPlotSize 2 gives plots of 64 blocks, and logSideLength 10 then gives a
		// side of 65,536 blocks.
		long plotSize = 16L << logPlotSize;
		long sideBlocks = plotSize << logSideLength;
		// Computed in long, so the margin and grid sizes cannot overflow int.
		long reach = max - (long) MARGIN_PLOTS * plotSize;

		long start = (long) origin * plotSize;

		if (start < -reach || start + sideBlocks > reach) {
			// The highest origin that keeps the whole grid within reach.
			long moved = Math.floorDiv(reach - sideBlocks, plotSize);
			// The grid's lowest block still falls below -reach, so no origin fits the grid.
			if (moved * plotSize < -reach) {
				// The grid does not fit at all.
				logOnce(
						level,
						axis + "-toolarge",
						"Sable's plot grid ({} blocks a side) does not fit in +-{} at all; left at plot {}",
						sideBlocks,
						max,
						origin
				);
				return origin;
			}
			logOnce(
					level,
					axis,
					"{}: packing holds {} up to +-{}; Sable's plot grid moved from plot {} (block {}) "
							+ "to plot {} (blocks {}..{})",
					dimension(level),
					axis.toUpperCase(),
					max,
					origin,
					start,
					moved,
					moved * plotSize,
					moved * plotSize + sideBlocks - 1
			);
			// The cast holds because moved * plotSize lies within ±reach, which is within the int
			// range.
			return (int) moved;
		}
		return origin;
	}

	/**
	 * The largest horizontal block coordinate Better Cubic Chunks' packing holds, or
	 * {@link Integer#MAX_VALUE} when it packs as vanilla or cannot be read.
	 */
	public static int maxBlockXZ() {
		// -1 means the limit has not been read yet; every later call returns the stored value.
		int value = limit;
		if (value != -1) {
			return value;
		}
		try {
			Class<?> active = Class.forName(ACTIVE_PACKING);
			Object packing = active.getField("PACKING").get(null);
			boolean vanilla = (Boolean) packing.getClass().getMethod("isVanilla").invoke(packing);
			value = vanilla ? Integer.MAX_VALUE
					: (Integer) packing.getClass().getMethod("maxBlockXZ").invoke(packing);
		} catch (ReflectiveOperationException | RuntimeException e) {
			CyneRa.LOGGER.warn(PREFIX + "could not read Better Cubic Chunks' position packing ({}); Sable's "
					+ "plots stay where Sable puts them", e.toString());
			// A failed read is stored as no limit, so it is not retried and plots stay where Sable
			// puts them.
			value = Integer.MAX_VALUE;
		}
		limit = value;
		return value;
	}

	private static String dimension(final Level level) {
		try {
			return (level.isClientSide() ? "client " : "server ") + level.dimension().location();
		} catch (RuntimeException e) {
			return "a level";
		}
	}

	private static void logOnce(
			final Level level,
			final String key,
			final String format,
			final Object... args
	) {
		// Each level side, axis and outcome is logged once; the "-toolarge" key keeps that message
		// apart from the move message.
		if (LOGGED.add(dimension(level) + "/" + key)) {
			CyneRa.LOGGER.info(PREFIX + format, args);
		}
	}
}
