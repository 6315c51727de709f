/*
 * Checks start-up behaviour. Three cases launch a new JVM through Session.run and read its log for
 * the self-test's trials, the mixin audit result and how the session ended. The last case runs in
 * this JVM under Woven and posts a title-screen event itself.
 */
package dev.cynera;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import host.Host;
import host.Logs;
import host.Session;
import host.Woven;

import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Woven.class)
class StartTest {
    static {
        // These properties hold for the in-process case only, since the Session cases pass their
        // own options to the new JVM. With a dedicated-server dist, CyneRa's client check skips
        // MixinAudit even though the audit property is true.
        System.setProperty("host.mods", "");
        System.setProperty("host.dist", "dedicated_server");
        System.setProperty("cynera.mixinAudit", "true");
    }

    @Test
    void selfTestRunsBothTrialsAndQuits() throws Exception {
        // Expects the session to arm, pass the audit, see trial 0 blocked and trial 1 crossed,
        // pass, and end with the client stopped, all within 2000 ticks.
        String log = Session.run(Map.of("CYNERA_SEAM_SELF_TEST", "quit"),
                "-Dhost.mods=sable,imm_ptl", "-Dcynera.mixinAudit=true", "-Dhost.ticks=2000");
        assertTrue(log.contains("SEAM SELF-TEST: armed"), log);
        assertTrue(log.contains("mixin audit: passed"), log);
        assertTrue(log.contains("trial 0 (1.3.0 order): blocked"), log);
        assertTrue(log.contains("trial 1 (fixed seam): crossed"), log);
        assertTrue(log.contains("SEAM SELF-TEST: PASS"), log);
        assertTrue(log.contains(", the client stopped"), log);
    }

    @Test
    void auditQuitStopsTheClientAtOnce() throws Exception {
        String log = Session.run(Map.of("CYNERA_AUDIT_QUIT", "1"), "-Dhost.mods=sable,imm_ptl", "-Dcynera.mixinAudit=true");
        assertTrue(log.contains("mixin audit: passed"), log);
        assertTrue(log.contains("ended after 0 ticks, the client stopped"), log);
    }

    @Test
    void selfTestNeedsSable() throws Exception {
        // Without Sable, CyneRa's gate never registers the self-test, and the plugin's
        // required-mod check skips the seam mixin.
        String log = Session.run(Map.of("CYNERA_SEAM_SELF_TEST", "quit"), "-Dhost.mods=imm_ptl", "-Dhost.ticks=0");
        assertFalse(log.contains("armed"), log);
        assertTrue(log.contains("skipped dev.cynera.immersive_portals_sable.mixin.EntityPortalCollisionMixin"), log);
    }

    @Test
    void dedicatedServerHasNoAudit() throws Exception {
        Host.constructMods();
        String log = Logs.of(() -> NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(new TitleScreen())));
        assertFalse(log.contains("mixin audit"), log);
    }
}
