package dev.cynera.sable_bcc;

import dev.cynera.core.RequiredModsMixinPlugin;

/**
 * The mixin plugin of the Sable x Better Cubic Chunks bridge, requiring Sable and Better Cubic Chunks.
 */
public final class SableBccMixinPlugin extends RequiredModsMixinPlugin {

	public SableBccMixinPlugin() {
		// The first argument names the bridge; the mod ids after it are the mods it requires.
		super("Sable x Better Cubic Chunks (plot origin, vehicles wait for their terrain)", "sable", "bettercubicchunks");
	}
}
