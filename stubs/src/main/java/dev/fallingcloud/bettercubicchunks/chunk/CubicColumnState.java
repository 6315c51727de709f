// Stand-in for Better Cubic Chunks' CubicColumnState: the status of each cube of a column, by section index.
package dev.fallingcloud.bettercubicchunks.chunk;

import dev.fallingcloud.bettercubicchunks.core.CubeStatus;

import java.util.Arrays;

public class CubicColumnState {
    private final CubeStatus[] statuses;

    public CubicColumnState(int sections) {
        statuses = new CubeStatus[sections];
        Arrays.fill(statuses, CubeStatus.EMPTY);
    }

    public CubeStatus status(int index) {
        return statuses[index];
    }

    public void set(int index, CubeStatus status) {
        statuses[index] = status;
    }

    public int size() {
        return statuses.length;
    }

    /** Every cube of the column has been received. */
    public void markAllReceived() {
        Arrays.fill(statuses, CubeStatus.FULL);
    }
}
