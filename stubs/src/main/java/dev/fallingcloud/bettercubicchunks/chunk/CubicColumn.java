// Stand-in for Better Cubic Chunks' duck on ChunkAccess: a column's cube table.
package dev.fallingcloud.bettercubicchunks.chunk;

public interface CubicColumn {
    CubicColumnState bcc$state();
}
