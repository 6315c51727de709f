/*
 * Holds the mod-id strings that other classes pass to the mod loader, for example as the required
 * mods of a mixin plugin or in the bridge's mod-file lookups; the private constructor keeps the
 * class from being instantiated.
 */
package dev.cynera.core;

public final class ModIds {
    public static final String VOXY = "voxy";
    public static final String SIMPLE_CLOUDS = "simpleclouds";
    public static final String SABLE = "sable";
    public static final String IRIS = "iris";
    public static final String VEIL = "veil";
    public static final String LITTLETILES = "littletiles";
    public static final String SODIUM = "sodium";
    public static final String RETERRAFORGED = "reterraforged";
    public static final String AERONAUTICS = "aeronautics";
    public static final String SIMULATED = "simulated";
    public static final String IMMERSIVE_PORTALS = "imm_ptl";
    /**
     * Id of the standalone copy whose version and pinning method the bridge looks up, separate
     * from IMMERSIVE_PORTALS.
     */
    public static final String MIC_IMMERSIVE_PORTALS = "micimmptl";
    public static final String BETTER_CUBIC_CHUNKS = "bettercubicchunks";

    private ModIds() {
    }
}
