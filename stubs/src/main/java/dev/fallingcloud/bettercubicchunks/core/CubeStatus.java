// Stand-in for Better Cubic Chunks' CubeStatus: how far a cube has loaded.
package dev.fallingcloud.bettercubicchunks.core;

public enum CubeStatus {
    EMPTY,
    LOADING,
    FULL
}
