// Stand-in for Sable's BezierResourceFunction: a curve through points, each with a height, a value and a slope.
package dev.ryanhcode.sable.physics.config.dimension_physics;

import java.util.ArrayList;
import java.util.List;

public class BezierResourceFunction {
    private final List<BezierPoint> points = new ArrayList<>();

    public void addPoint(BezierPoint point) {
        points.add(point);
    }

    public List<BezierPoint> getPoints() {
        return points;
    }

    public int pointSize() {
        return points.size();
    }

    public record BezierPoint(double height, double value, double slope) {
    }
}
