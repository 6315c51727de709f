package dev.cynera.immersive_portals_sable;

import java.lang.reflect.Method;
import java.nio.file.Files;

import dev.cynera.core.ModIds;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * The optional seam between this integration and a standalone
 * mic-immersive-portals jar or a Sable-aware Immersive Portals build.
 *
 * <ul>
 *   <li>{@link #standsDown()} tells whether this integration should step
 *       aside because another installed copy already handles Sable;</li>
 *   <li>{@link #isChunkPinnedFor} asks the standalone copy, by reflection,
 *       whether a chunk is pinned for portal rendering.</li>
 * </ul>
 *
 * <p>Every probe is fail-soft: any failure reads as "not installed" or
 * "not pinned". Results are cached for the process.</p>
 */
public final class MicImmersivePortalsBridge {
    /**
     * First mic-immersive-portals version that no longer carries its own
     * Sable integration; an older copy makes this integration stand down.
     */
    private static final ArtifactVersion FIRST_VERSION_WITHOUT_SABLE =
            new DefaultArtifactVersion("1.3.0");

    /**
     * null means not probed yet. Two threads may both probe, but they store the same answer, and
     * volatile makes the cached result visible to both.
     */
    private static volatile Boolean oldCopyInstalled;
    private static volatile Boolean sableAwareForkInstalled;

    /** Mixin config whose presence in the Immersive Portals jar marks a Sable-aware build. */
    private static final String FORK_MIXIN_CONFIG = "ipl_sable.mixins.json";

    private MicImmersivePortalsBridge() {
    }

    /**
     * Whether the installed Immersive Portals jar physically carries the
     * Sable-aware mixin config.
     */
    public static boolean sableAwareImmersivePortalsInstalled() {
        Boolean cached = sableAwareForkInstalled;
        if (cached != null) {
            return cached;
        }
        boolean result = false;
        try {
            // LoadingModList is read because standsDown() is called from mixin plugins while
            // classes are still being transformed.
            LoadingModList loading = LoadingModList.get();
            if (loading != null) {
                ModFileInfo file = loading.getModFileById(ModIds.IMMERSIVE_PORTALS);
                if (file != null) {
                    // This checks for the file inside the jar, not a declared config. A missing
                    // file reads as false, and a lookup that throws reads as false through the
                    // catch.
                    result = Files.exists(file.getFile().findResource(FORK_MIXIN_CONFIG));
                }
            }
        } catch (Throwable t) {
            // A failed probe counts as "not installed" and is cached like a real answer, so it is
            // never retried.
            result = false;
        }
        sableAwareForkInstalled = result;
        return result;
    }

    /**
     * Whether this integration should stand down: when an older standalone
     * mic-immersive-portals copy or a Sable-aware Immersive Portals build is
     * installed.
     */
    public static boolean standsDown() {
        // Short-circuits: once an old copy is found, the Immersive Portals jar is not inspected.
        return oldMicImmersivePortalsInstalled() || sableAwareImmersivePortalsInstalled();
    }

    /**
     * Whether an <em>older</em> standalone mic-immersive-portals copy is
     * present (version &lt; 1.3.0).
     */
    public static boolean oldMicImmersivePortalsInstalled() {
        Boolean cached = oldCopyInstalled;
        if (cached != null) {
            return cached;
        }
        boolean result = false;
        try {
            LoadingModList loading = LoadingModList.get();
            if (loading != null) {
                ModFileInfo file = loading.getModFileById(ModIds.MIC_IMMERSIVE_PORTALS);
                if (file != null) {
                    // Only the entry with id micimmptl is compared. Other mods packed in the same
                    // file are skipped.
                    for (IModInfo mod : file.getMods()) {
                        if (!ModIds.MIC_IMMERSIVE_PORTALS.equals(mod.getModId())) {
                            continue;
                        }
                        // Example: 1.2.9 compares below 1.3.0 and sets true. 1.3.0 or later leaves
                        // the result false.
                        if (mod.getVersion().compareTo(FIRST_VERSION_WITHOUT_SABLE) < 0) {
                            result = true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            result = false;
        }
        oldCopyInstalled = result;
        return result;
    }

    /**
     * Asks mic-immersive-portals' RenderedPortalChunkPinning whether
     * {@code chunkX,chunkZ} in {@code dimension} is pinned for
     * {@code player}.
     *
     * <p>Reflection keeps this module free of a compile-time dependency on
     * the copy's internals. Any failure, or the copy being absent, reads
     * as "not pinned".</p>
     */
    public static boolean isChunkPinnedFor(
            ServerPlayer player, ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        Method method = pinning();
        if (method == null) {
            return false;
        }
        try {
            // The cast unboxes the result. A null return throws inside the try and reads as "not
            // pinned", like any reflective failure.
            return (Boolean) method.invoke(null, player, dimension, chunkX, chunkZ);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * This stays null when the copy is absent or the lookup failed. pinningLookedUp tells that
     * cached null apart from "not looked up yet".
     */
    private static volatile Method isChunkPinnedFor;
    private static volatile boolean pinningLookedUp;

    private static Method pinning() {
        // Lock-free fast path. The method is written before pinningLookedUp, and both are
        // volatile, so a reader that sees true also sees the method.
        if (pinningLookedUp) {
            return isChunkPinnedFor;
        }
        synchronized (MicImmersivePortalsBridge.class) {
            if (pinningLookedUp) {
                return isChunkPinnedFor;
            }
            Method found = null;
            try {
                // This runs at game time, so ModList is used. The class is looked up only when
                // micimmptl is loaded, and a failed lookup is cached as null for the process.
                if (ModList.get() != null && ModList.get().isLoaded(ModIds.MIC_IMMERSIVE_PORTALS)) {
                    Class<?> pinning = Class.forName(
                            "dev.micimmptl.immptl.RenderedPortalChunkPinning");
                    found = pinning.getMethod(
                            "isChunkPinnedFor",
                            ServerPlayer.class,
                            ResourceKey.class,
                            int.class,
                            int.class);
                }
            } catch (Throwable t) {
                found = null;
            }
            isChunkPinnedFor = found;
            pinningLookedUp = true;
            return found;
        }
    }
}
