// Stand-in for Better Cubic Chunks' duck on ServerLevel: the level's cubic side.
package dev.fallingcloud.bettercubicchunks.server;

public interface ICubicServerLevel {
    CubicServerLevel bcc$cubic();
}
