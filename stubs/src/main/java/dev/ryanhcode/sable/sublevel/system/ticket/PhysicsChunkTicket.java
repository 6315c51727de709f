// Stand-in for Sable's PhysicsChunkTicket: a section whose blocks the physics takes, renewed each cycle.
package dev.ryanhcode.sable.sublevel.system.ticket;

public class PhysicsChunkTicket {
    private long cycle;

    public long cycle() {
        return cycle;
    }

    void renew(long cycle) {
        this.cycle = cycle;
    }
}
