/*
 * Makes Sable's physics chunk tickets wait for terrain readiness and drives ShipTerrain from the
 * ticket manager's update. At the head of addTicket, a new ticket is refused while ShipTerrain
 * reports its section not ready, so the caller receives null instead of a ticket. At the head of
 * each update, ShipTerrain.tick runs first unless the level's physics data says chunks are
 * ignored.
 */
package dev.cynera.sable_bcc.mixin;

import dev.cynera.sable_bcc.ShipTerrain;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicket;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager;

import java.util.Map;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PhysicsChunkTicketManager.class, remap = false)
public abstract class PhysicsTicketCubesMixin {

    /**
     * Sable's own map of sections that already hold a ticket. It is only read here, so that those
     * sections pass through untouched.
     */
    @Shadow
    @Final
    private Map<SectionPos, PhysicsChunkTicket> physicsChunks;

    /**
     * Refuses a new ticket for a section whose terrain is not ready yet on a server
     * level; sections that already hold a ticket are left alone.
     */
    @Inject(
            method = "addTicket(Lnet/minecraft/world/level/Level;Ldev/ryanhcode/sable/api/physics/PhysicsPipeline;Lnet/minecraft/core/SectionPos;IIIIJ)Ldev/ryanhcode/sable/sublevel/system/ticket/PhysicsChunkTicket;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cynera$waitForTheCube(
            Level level, PhysicsPipeline ignoredPipeline, SectionPos sectionPos,
            int physicsX, int physicsY, int physicsZ, int chunkLoadLevel, long cycleStart,
            CallbackInfoReturnable<PhysicsChunkTicket> cir
    ) {
        // ShipTerrain is consulted only for a server level whose section has no ticket yet. It is
        // given the physics-space coordinates, not sectionPos.
        if (level instanceof ServerLevel serverLevel
                && !this.physicsChunks.containsKey(sectionPos)
                && !ShipTerrain.sectionReady(serverLevel, physicsX, physicsY, physicsZ)) {
            // Returning null cancels addTicket before its body runs, so no ticket is created or
            // stored for the section, and callers must cope with the null.
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "update", at = @At("HEAD"))
    private void cynera$vehiclesAndCubes(
            ServerLevel level, ServerSubLevelContainer container,
            SubLevelPhysicsSystem system, PhysicsPipeline pipeline, double physicsTimescale,
            CallbackInfo ci
    ) {
        // With ignoreChunks set, terrain ticking is skipped entirely. Either way, this runs before
        // Sable's own update body.
        if (!DimensionPhysicsData.of(level).ignoreChunks()) {
            ShipTerrain.tick(level, container, pipeline, physicsTimescale);
        }
    }
}
