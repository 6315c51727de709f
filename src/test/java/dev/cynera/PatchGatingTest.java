/*
 * Launches a separate game session per case through Session.run and checks its printed log for
 * which mixins were applied or skipped and what state the Veil patch reports, for a given list of
 * installed mods. The mod list goes in as -Dhost.mods, with a version after @ or a location after
 * =.
 */
package dev.cynera;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import host.Session;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchGatingTest {
    private static final String SEAM = "dev.cynera.immersive_portals_sable.mixin.EntityPortalCollisionMixin";
    private static final String BCC = "dev.cynera.sable_bcc.mixin.LevelPlotCubesMixin";

    /**
     * The self-test is asked for with "1", and host.ticks=0 ends the session before any tick, so
     * each case sees only the start-up decisions.
     */
    private static String run(String mods) throws Exception {
        return Session.run(Map.of("CYNERA_SEAM_SELF_TEST", "1"), "-Dhost.mods=" + mods, "-Dhost.ticks=0");
    }

    @Test
    void appliesWhenAllModsAreInstalled() throws Exception {
        String log = run("sable,imm_ptl,veil,bettercubicchunks,micimmptl@1.3.0");
        assertTrue(log.contains("applies " + SEAM), log);
        assertTrue(log.contains("applies " + BCC), log);
        assertTrue(log.contains("'Immersive Portals x Veil' active"), log);
    }

    @Test
    void oldStandaloneCopyStandsDown() throws Exception {
        String log = run("sable,imm_ptl,micimmptl@1.2.9");
        assertTrue(log.contains("skipped " + SEAM), log);
        // CyneRa registers the self-test only when standsDown is false, so with the older copy it
        // must never arm.
        assertFalse(log.contains("armed"), log);
        assertTrue(log.contains("skipped " + BCC), log);
        assertFalse(log.contains("Immersive Portals x Veil"), log);
    }

    @Test
    void sableAwareImmersivePortalsStandsDown(@TempDir Path jar) throws Exception {
        // The temp directory holds only an empty ipl_sable.mixins.json and is given as the imm_ptl
        // mod's location; the test expects that alone to make the seam mixin skip and the Veil
        // patch report dormant.
        Files.writeString(jar.resolve("ipl_sable.mixins.json"), "{}");
        String log = run("sable,imm_ptl=" + jar + ",veil");
        assertTrue(log.contains("skipped " + SEAM), log);
        assertTrue(log.contains("'Immersive Portals x Veil' dormant"), log);
    }
}
