// Stand-in for Sable's ServerSubLevel: a sub-level on the server, a box of fixed size around its pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    /** The linear velocity after the last physics step, in blocks a second. */
    public final Vector3d latestLinearVelocity = new Vector3d();

    private final LevelPlot plot;
    private final Pose3d logicalPose;
    private final Vector3d halfExtents;

    public ServerSubLevel(LevelPlot plot, Vector3d position, Vector3d halfExtents) {
        this.plot = plot;
        this.logicalPose = new Pose3d(new Vector3d(position), new Quaterniond());
        this.halfExtents = new Vector3d(halfExtents);
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    @Override
    public BoundingBox3dc boundingBox() {
        Vector3d p = logicalPose.position();
        return new BoundingBox3d(p.x - halfExtents.x, p.y - halfExtents.y, p.z - halfExtents.z,
                p.x + halfExtents.x, p.y + halfExtents.y, p.z + halfExtents.z);
    }
}
