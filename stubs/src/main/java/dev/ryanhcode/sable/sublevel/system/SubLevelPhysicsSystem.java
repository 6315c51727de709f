// Stand-in for Sable's SubLevelPhysicsSystem: a level's physics tick (tickets, then a step, then the saved
// sub-levels that may load again).
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.system.ticket.PhysicsChunkTicketManager;

import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    /** Seconds of physics a server tick. */
    private static final double TIME_STEP = 1.0 / 20.0;

    private final ServerLevel level;
    private final ServerSubLevelContainer container;
    private final PhysicsPipeline pipeline = new PhysicsPipeline();
    private final PhysicsChunkTicketManager tickets = new PhysicsChunkTicketManager();

    public SubLevelPhysicsSystem(ServerLevel level, ServerSubLevelContainer container) {
        this.level = level;
        this.container = container;
    }

    public PhysicsPipeline getPipeline() {
        return pipeline;
    }

    public void tick() {
        tickets.update(level, container, this, pipeline, TIME_STEP);
        pipeline.step(container.getAllSubLevels(), TIME_STEP);
        container.getHoldingChunkMap().tick();
    }
}
