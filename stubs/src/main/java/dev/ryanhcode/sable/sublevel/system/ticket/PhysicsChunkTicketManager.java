// Stand-in for Sable's PhysicsChunkTicketManager: tickets for the sections around each sub-level, renewed
// every update, dropped when a cycle no longer renews them.
package dev.ryanhcode.sable.sublevel.system.ticket;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public class PhysicsChunkTicketManager {
    /** The chunk load level a physics ticket asks for. */
    private static final int LOAD_LEVEL = 33;

    private final Map<SectionPos, PhysicsChunkTicket> physicsChunks = new HashMap<>();
    private long cycle;

    /**
     * In this stub only the section's renewal cycle is recorded: the level, pipeline, physics
     * coordinates and load level are ignored, so no chunk is loaded and no blocks are handed to
     * the pipeline.
     */
    public PhysicsChunkTicket addTicket(Level level, PhysicsPipeline pipeline, SectionPos sectionPos,
            int physicsX, int physicsY, int physicsZ, int chunkLoadLevel, long cycleStart) {
        PhysicsChunkTicket ticket = physicsChunks.computeIfAbsent(sectionPos, pos -> new PhysicsChunkTicket());
        ticket.renew(cycleStart);
        return ticket;
    }

    public void update(ServerLevel level, ServerSubLevelContainer container, SubLevelPhysicsSystem system,
            PhysicsPipeline pipeline, double physicsTimescale) {
        long cycleStart = ++cycle;
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            BoundingBox3dc b = subLevel.boundingBox();
            for (int x = Mth.floor(b.minX() - 1) >> 4; x <= Mth.floor(b.maxX() + 1) >> 4; x++) {
                for (int y = Mth.floor(b.minY() - 1) >> 4; y <= Mth.floor(b.maxY() + 1) >> 4; y++) {
                    for (int z = Mth.floor(b.minZ() - 1) >> 4; z <= Mth.floor(b.maxZ() + 1) >> 4; z++) {
                        addTicket(level, pipeline, SectionPos.of(x, y, z), x, y, z, LOAD_LEVEL, cycleStart);
                    }
                }
            }
        }
        physicsChunks.values().removeIf(ticket -> ticket.cycle() < cycleStart);
    }
}
