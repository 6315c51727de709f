// Stand-in for Sable's SubLevelData: a saved sub-level, here only where it stood.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

public record SubLevelData(BoundingBox3dc bounds) {
}
