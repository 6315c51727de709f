// Stand-in for Sable's SubLevel: a moving piece of world (a vehicle) with bounds.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

public abstract class SubLevel {
    private boolean removed;

    public abstract BoundingBox3dc boundingBox();

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}
