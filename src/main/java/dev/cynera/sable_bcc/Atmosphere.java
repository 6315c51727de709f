package dev.cynera.sable_bcc;

import dev.cynera.CyneRa;
import dev.ryanhcode.sable.physics.config.dimension_physics.BezierResourceFunction;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sable's default air, stretched with the land in a TerraForged Cubic world.
 * <p>
 * Where the level's generator has a vertical scale above 1, the pressure falls slower and the curve's
 * steps widen by that scale ({@link #stretched} carries the recipe); elsewhere Sable's own default air
 * is made. The air made for a level is remembered and logged.
 * <p>
 * Off, or when the air cannot be made, {@link #defaultFor} answers {@code null} and Sable's own default
 * stands.
 */
public final class Atmosphere {

	private static final String PREFIX = "[Make it Compatible: Sable] Sable x Better Cubic Chunks: ";

	/** Off with {@code -Dcynera.sableBcc.atmosphere=false}. */
	private static final boolean ENABLED =
			!"false".equalsIgnoreCase(System.getProperty("cynera.sableBcc.atmosphere"));
	/** Off with {@code -Dcynera.sableBcc.airScale=false}: the air is then never stretched. */
	private static final boolean SCALE =
			!"false".equalsIgnoreCase(System.getProperty("cynera.sableBcc.airScale"));

	/** How fast the pressure falls per block above sea level, before stretching. */
	private static final double FALL_PER_BLOCK = 0.004;
	/** The pressure the curve starts at, below sea level. */
	private static final double MAX_PRESSURE = 1.5;
	/** The spacing of the curve's points, before stretching. */
	private static final double STEP = 200;
	/** How far below the top the pressure starts easing down to 0, before stretching. */
	private static final double EASE = 40;

	/** The air made per level; weak, so a level that closes leaves with its entry. */
	private static final Map<Level, DimensionPhysics> DEFAULTS = new WeakHashMap<>();

	/** The last air handed to each level side, so a change is logged with what came before. */
	private static final Map<String, Air> LAST_AIR = new HashMap<>();

	/** The one value a log line is about: the air a level was handed. */
	private record Air(double top, double scale) {
	}

	/** Set once this Sable turns out to lack the expected air classes. */
	private static volatile boolean failed;
	/** So a failed build is warned of once. */
	private static volatile boolean warned;

	private Atmosphere() {
	}

	/** The default air for {@code level}, or {@code null} when Sable's own default stands. */
	public static DimensionPhysics defaultFor(Level level) {
		// Once failed is set it stays set, and every level gets Sable's own default from then on.
		if (!ENABLED || failed || level == null) {
			return null;
		}
		// WeakHashMap is not thread-safe, so every access holds its lock.
		synchronized (DEFAULTS) {
			DimensionPhysics known = DEFAULTS.get(level);
			if (known != null) {
				return known;
			}
		}

		DimensionPhysics made;
		try {
			// With stretching switched off, the scale is 1 and the level gets Sable's default air,
			// which is still remembered and logged.
			Double scale = SCALE ? verticalScale(level) : Double.valueOf(1.0);
			if (scale == null) {
				// The level's chunk source is gone: Sable's default air, not remembered.
				return DimensionPhysics.createDefault(level);
			}
			// The 1.0001 threshold treats scales within rounding of 1 as unstretched.
			made = scale > 1.0001
					? stretched(level, scale)
					: DimensionPhysics.createDefault(level);
			// This logs every build, including a build that loses the race below.
			report(level, scale, made);
		} catch (LinkageError e) {
			// This Sable lacks the expected air classes or members.
			failed = true;
			CyneRa.LOGGER.warn(PREFIX + "this Sable has no air as expected ({}); Sable's own default air is used from now on",
					e.toString());
			return null;
		} catch (RuntimeException e) {
			// Only the first failure in the game is warned of. Nothing is remembered, so the next
			// call for the level tries to build again.
			if (!warned) {
				warned = true;
				CyneRa.LOGGER.warn(PREFIX + "could not make the air for {} ({}); Sable's own default air is used for it",
						level.dimension().location(), e.toString());
			}
			return null;
		}

		synchronized (DEFAULTS) {
			// Two threads may build the air at once; the first in wins.
			DimensionPhysics raced = DEFAULTS.putIfAbsent(level, made);
			// Every caller gets the same instance for a level.
			return raced != null ? raced : made;
		}
	}

	/**
	 * Sable's default air for {@code level} with only its pressure curve swapped: an exponential fall
	 * above sea level, slowed by {@code scale}, easing down to an exact 0 at the top of the level.
	 */
	static DimensionPhysics stretched(Level level, double scale) {
		DimensionPhysics base = DimensionPhysics.createDefault(level);

		double sea = level.getSeaLevel();
		double floor = level.dimensionType().minY();
		double top = floor + level.dimensionType().logicalHeight();
		// Stretching slows the fall of the pressure and widens the steps.
		double k = FALL_PER_BLOCK / scale;
		double step = STEP * scale;
		// The ease starts a stretched EASE below the top.
		double easeFrom = top - EASE * scale;

		// Start where the pressure is MAX_PRESSURE, or at the floor if that is higher.
		double y = Math.max(floor, Math.log(MAX_PRESSURE) / -k + sea);
		BezierResourceFunction curve = new BezierResourceFunction();
		// Bounds the loop; each pass moves y up or ends it.
		for (int guard = 0; guard < 10_000; guard++) {
			double p = Math.exp(-k * (y - sea));
			// The slope -k*p is the derivative of the exponential at y, so the Bezier segments
			// follow the curve.
			curve.addPoint(new BezierResourceFunction.BezierPoint(y, p, -k * p));
			if (y < sea && y + step >= sea) {
				// A point exactly at sea level.
				y = sea;
			} else if (y < easeFrom && y + step >= easeFrom) {
				y = easeFrom;
			} else if (y >= easeFrom) {
				// End at a pressure of 0 at the top.
				double last = curve.getPoints().get(curve.pointSize() - 1).value();
				// The end slope is steeper than the straight line down to 0. Math.max keeps the
				// division from blowing up when the ease spans less than a block.
				curve.addPoint(new BezierResourceFunction.BezierPoint(top, 0.0, -2.0 * last / Math.max(1.0, top - easeFrom)));
				break;
			} else {
				y += step;
			}
		}

		// Only the pressure curve differs from Sable's default.
		return new DimensionPhysics(base.dimension(), base.priority(), base.universalDrag(),
				base.baseGravity(), base.basePressure(), Optional.of(curve), base.magneticNorth(), base.ignoreChunks());
	}

	/**
	 * The vertical scale of the TerraForged Cubic generator a level was made with, read by reflection;
	 * {@code 1} for any other generator or a scale outside 1 to 256. {@code null} when the level's chunk
	 * source is gone. A level that is not a {@code ServerLevel} is answered through the running server's
	 * level of the same dimension.
	 */
	static Double verticalScale(Level level) {
		Object generator = null;
		if (level instanceof ServerLevel sl) {
			if (sl.getChunkSource() == null) {
				return null;
			}
			generator = sl.getChunkSource().getGenerator();
		} else {
			MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
			if (server != null) {
				ServerLevel real = server.getLevel(level.dimension());
				if (real != null) {
					if (real.getChunkSource() == null) {
						return null;
					}
					generator = real.getChunkSource().getGenerator();
				}
			}
		}
		// The class-name check never loads the generator mod's classes, so it works when that mod
		// is absent.
		if (generator == null
				|| !generator.getClass().getName().startsWith("dev.fallingcloud.terraforgedcubic.")) {
			return 1.0;
		}
		try {
			Object settings = generator.getClass().getMethod("settings").invoke(generator);
			if (settings == null) {
				return 1.0;
			}
			Object verticalScale = settings.getClass().getMethod("verticalScale").invoke(settings);
			// A value that is not a Number, or that lies outside 1 to 256, counts as unstretched.
			return verticalScale instanceof Number n
					&& n.doubleValue() >= 1.0 && n.doubleValue() <= 256.0
					? n.doubleValue() : 1.0;
		} catch (ReflectiveOperationException e) {
			// A reflection failure gives 1, not null, so the level's default air is still
			// remembered.
			return 1.0;
		}
	}

	/** Logs the air made for a level, and the air before it when that differs. */
	private static void report(Level level, double scale, DimensionPhysics made) {
		double top = level.dimensionType().minY() + level.dimensionType().logicalHeight();
		// Client and server of the same dimension are keyed apart, so each logs its own change.
		String key = (level.isClientSide() ? "client " : "server ") + level.dimension().location();
		Air now = new Air(top, scale);
		Air before;
		synchronized (LAST_AIR) {
			before = LAST_AIR.put(key, now);
		}
		// The height over which the pressure halves.
		double halving = Math.log(2.0) / (FALL_PER_BLOCK / scale);
		String what = String.format(Locale.ROOT,
				"%s air of %s: %s, the pressure halves every %.0f blocks above sea level (Y %d) and ends at Y %.0f",
				level.isClientSide() ? "client" : "server",
				level.dimension().location(),
				scale > 1.0001
						? String.format(Locale.ROOT, "stretched x%.1f with the land (TerraForged Cubic)", scale)
						: "this world's own",
				halving,
				level.getSeaLevel(),
				top);
		// The earlier air is mentioned only when the same level side was handed a different one
		// before.
		if (before != null && !before.equals(now)) {
			CyneRa.LOGGER.info(PREFIX + "{} (Sable alone would have kept the air of the world opened before it, which ends at Y {}{})",
					what, String.format(Locale.ROOT, "%.0f", before.top()),
					before.scale() > 1.0001
							? String.format(Locale.ROOT, ", stretched x%.1f", before.scale()) : "");
		} else {
			CyneRa.LOGGER.info(PREFIX + "{}", what);
		}
	}
}
