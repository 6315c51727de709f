// Stand-in for Minecraft's Entity: a box in a level that moves, colliding with the level's blocks.
// move(MoverType, Vec3) calls the private collide(Vec3), as the mixins' descriptors expect.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.collision.PortalCollisionHandler;
import qouteall.imm_ptl.core.ducks.IEEntity;

public abstract class Entity implements IEEntity {
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    /** Where the entity stood at the end of the last server tick. */
    private Vec3 oldPosition = Vec3.ZERO;
    private float yRot;
    private RemovalReason removalReason;
    private PortalCollisionHandler portalCollisionHandler;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 oldPosition() {
        return oldPosition;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Moves the entity without it counting as a move across anything. */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        oldPosition = position;
    }

    /** Ends a server tick: the current position becomes the old one. */
    public void endTick() {
        oldPosition = position;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + type.getHeight(), position.z + half);
    }

    /**
     * The mover type is ignored here, so none of the game's handling of noPhysics, stuck-in-block
     * slowdown or piston movement happens.
     */
    public void move(MoverType type, Vec3 motion) {
        Vec3 moved = this.collide(motion);
        setPos(position.x + moved.x, position.y + moved.y, position.z + moved.z);
    }

    private Vec3 collide(Vec3 motion) {
        return collideWithBlocks(level, getBoundingBox(), motion, pos -> false);
    }

    /**
     * How far {@code box} gets along {@code motion} before the level's solid blocks stop it, one axis at a
     * time (Y, then X, then Z); blocks that {@code ignored} accepts are passed through.
     */
    public static Vec3 collideWithBlocks(Level level, AABB box, Vec3 motion, Predicate<BlockPos> ignored) {
        // Every non-air block counts as a full cube and entities are never obstacles here, whereas
        // the game uses each block's collision shape and clips Z before X when the Z motion is
        // larger.
        AABB swept = box.expandTowards(motion);
        List<AABB> solid = new ArrayList<>();
        for (int x = Mth.floor(swept.minX); x < swept.maxX; x++) {
            for (int y = Mth.floor(swept.minY); y < swept.maxY; y++) {
                for (int z = Mth.floor(swept.minZ); z < swept.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir() && !ignored.test(pos)) {
                        solid.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        double dy = motion.y;
        for (AABB b : solid) dy = clip(dy, b.minY, b.maxY, box.minY, box.maxY,
                b.minX < box.maxX && b.maxX > box.minX && b.minZ < box.maxZ && b.maxZ > box.minZ);
        box = box.move(0, dy, 0);
        double dx = motion.x;
        for (AABB b : solid) dx = clip(dx, b.minX, b.maxX, box.minX, box.maxX,
                b.minY < box.maxY && b.maxY > box.minY && b.minZ < box.maxZ && b.maxZ > box.minZ);
        box = box.move(dx, 0, 0);
        double dz = motion.z;
        for (AABB b : solid) dz = clip(dz, b.minZ, b.maxZ, box.minZ, box.maxZ,
                b.minX < box.maxX && b.maxX > box.minX && b.minY < box.maxY && b.maxY > box.minY);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(double d, double bMin, double bMax, double min, double max, boolean overlaps) {
        if (!overlaps) return d;
        if (d > 0 && bMin >= max) return Math.min(d, bMin - max);
        if (d < 0 && bMax <= min) return Math.max(d, bMax - min);
        return d;
    }

    /**
     * Empty in this stub, whereas the game's tick runs baseTick, which handles fire, air supply,
     * portals and the like.
     */
    public void tick() {
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        removalReason = reason;
    }

    @Override
    public PortalCollisionHandler ip_getPortalCollisionHandler() {
        if (portalCollisionHandler == null) portalCollisionHandler = new PortalCollisionHandler(this);
        return portalCollisionHandler;
    }

    public enum RemovalReason {
        DISCARDED
    }
}
