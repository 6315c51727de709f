package dev.cynera.client;

import dev.cynera.CyneRa;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.spongepowered.asm.mixin.MixinEnvironment;

/**
 * Runs a Mixin environment audit on the first screen init, loading and
 * transforming every remaining mixin target and logging whether that
 * succeeded. Debug aid behind {@code cynera.mixinAudit}; with
 * {@code CYNERA_AUDIT_QUIT} set the client stops afterwards.
 */
public final class MixinAudit {
    /**
     * Every log line from this class carries this prefix so audit output can be found among other
     * log lines.
     */
    private static final String PREFIX = "[Make it Compatible: Sable] mixin audit: ";

    private static boolean done;

    private MixinAudit() {
    }

    public static void registerIfRequested() {
        if (!Boolean.getBoolean("cynera.mixinAudit")) return;
        NeoForge.EVENT_BUS.addListener(MixinAudit::onScreenInit);
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        CyneRa.LOGGER.info(
                PREFIX + "screen {}", event.getScreen().getClass().getName());
        // Every screen init is logged, but the audit runs only on the first. The flag is set
        // before running, so an audit that throws is not retried on later screens.
        if (done) return;
        done = true;
        run();
        // The quit check comes after run() so the audit result is logged first. Any value of the
        // variable counts as set.
        if (System.getenv("CYNERA_AUDIT_QUIT") != null) Minecraft.getInstance().stop();
    }

    private static void run() {
        try {
            MixinEnvironment.getCurrentEnvironment().audit();
            CyneRa.LOGGER.info(PREFIX + "passed - every remaining mixin target loaded and transformed");
        } catch (Throwable t) {
            CyneRa.LOGGER.error(PREFIX + "FAILED", t);
        }
    }
}
