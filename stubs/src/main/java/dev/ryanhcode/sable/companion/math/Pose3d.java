// Stand-in for Sable's Pose3d: where a sub-level stands and how it is turned.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation) {
}
