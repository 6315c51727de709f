// Stand-in for Sable's PhysicsChunkTicket: a section whose blocks the physics takes, renewed each cycle.
package dev.ryanhcode.sable.sublevel.system.ticket;

import net.minecraft.core.SectionPos;

public class PhysicsChunkTicket {
    private final SectionPos section;
    private long cycle;

    public PhysicsChunkTicket(SectionPos section) {
        this.section = section;
    }

    public SectionPos section() {
        return section;
    }

    public long cycle() {
        return cycle;
    }

    void renew(long cycle) {
        this.cycle = cycle;
    }
}
