// Stand-in for Sable's PhysicsPipeline: each sub-level's velocities, integrated into its pose every step.
// A body whose velocity is zero after a step falls asleep and does not move until woken.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Unlike Sable, whose sub-levels are simulated with gravity and collisions, this stub has neither:
 * a step only adds velocity times the time step to each awake sub-level's pose.
 */
public class PhysicsPipeline {
    private static final class Body {
        final Vector3d linear = new Vector3d();
        final Vector3d angular = new Vector3d();
        boolean awake = true;
    }

    private final Map<ServerSubLevel, Body> bodies = new WeakHashMap<>();

    private Body body(ServerSubLevel subLevel) {
        return bodies.computeIfAbsent(subLevel, s -> new Body());
    }

    public void teleport(ServerSubLevel subLevel, Vector3dc position, Quaterniondc orientation) {
        subLevel.logicalPose().position().set(position);
        subLevel.logicalPose().orientation().set(orientation);
    }

    public void resetVelocity(ServerSubLevel subLevel) {
        body(subLevel).linear.zero();
        body(subLevel).angular.zero();
    }

    public void addLinearAndAngularVelocity(ServerSubLevel subLevel, Vector3dc linear, Vector3dc angular) {
        body(subLevel).linear.add(linear);
        body(subLevel).angular.add(angular);
    }

    public Vector3d getLinearVelocity(ServerSubLevel subLevel, Vector3d dest) {
        return dest.set(body(subLevel).linear);
    }

    public Vector3d getAngularVelocity(ServerSubLevel subLevel, Vector3d dest) {
        return dest.set(body(subLevel).angular);
    }

    public void wakeUp(ServerSubLevel subLevel) {
        body(subLevel).awake = true;
    }

    /** Moves each awake sub-level by its velocities over {@code timeStep} seconds. */
    public void step(Iterable<ServerSubLevel> subLevels, double timeStep) {
        for (ServerSubLevel subLevel : subLevels) {
            Body body = body(subLevel);
            if (body.awake) {
                subLevel.logicalPose().position().fma(timeStep, body.linear);
                subLevel.logicalPose().orientation().integrate(timeStep, body.angular.x, body.angular.y, body.angular.z);
                body.awake = body.linear.lengthSquared() > 0 || body.angular.lengthSquared() > 0;
            }
            subLevel.latestLinearVelocity.set(body.linear);
        }
    }
}
