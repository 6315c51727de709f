// Stand-in for Immersive Portals' Portal: a flat rectangle that moves whatever crosses it to its destination.
package qouteall.imm_ptl.core.portal;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A rectangular portal entity whose tick moves each other entity whose centre crossed from the
 * front side, shifted by the portal-to-destination offset; unlike Immersive Portals, this stub
 * applies no rotation or scale.
 */
public class Portal extends Entity {
    public static final EntityType<Portal> ENTITY_TYPE = new EntityType<>(Portal::new, 0f, 0f);

    private Vec3 destination = Vec3.ZERO;
    private ResourceKey<Level> destinationDimension;
    private Vec3 axisW = new Vec3(1, 0, 0);
    private Vec3 axisH = new Vec3(0, 1, 0);
    private double width = 1;
    private double height = 1;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setOriginPos(Vec3 origin) {
        teleportTo(origin.x, origin.y, origin.z);
    }

    public void setDestination(Vec3 destination) {
        this.destination = destination;
    }

    public void setDestinationDimension(ResourceKey<Level> dimension) {
        this.destinationDimension = dimension;
    }

    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        this.axisW = axisW;
        this.axisH = axisH;
        this.width = width;
        this.height = height;
    }

    /** The rectangle as a box, a little thick. */
    public AABB area() {
        Vec3 o = position();
        Vec3 w = axisW.scale(width / 2);
        Vec3 h = axisH.scale(height / 2);
        Vec3 a = o.subtract(w).subtract(h);
        Vec3 b = o.add(w).add(h);
        return new AABB(a.x, a.y, a.z, b.x, b.y, b.z).inflate(0.01);
    }

    /** Whether the block at {@code pos} stands behind this portal, within its rectangle. */
    public boolean hides(BlockPos pos) {
        Vec3 c = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5).subtract(position());
        return c.dot(normal()) < 0
                && Math.abs(c.dot(axisW)) < width / 2 + 0.5 && Math.abs(c.dot(axisH)) < height / 2 + 0.5;
    }

    /** Sends each entity whose centre went through the rectangle since the last tick to the destination. */
    @Override
    public void tick() {
        for (Entity entity : new ArrayList<>(level().getEntities())) {
            if (entity instanceof Portal || entity.isRemoved()) continue;
            double lift = entity.getBoundingBox().maxY - entity.getY();
            Vec3 before = entity.oldPosition().add(new Vec3(0, lift / 2, 0)).subtract(position());
            Vec3 now = entity.position().add(new Vec3(0, lift / 2, 0)).subtract(position());
            if (before.dot(normal()) > 0 && now.dot(normal()) <= 0
                    && Math.abs(now.dot(axisW)) <= width / 2 && Math.abs(now.dot(axisH)) <= height / 2) {
                Vec3 to = destination.add(entity.position().subtract(position()));
                if (entity instanceof ServerPlayer player && level() instanceof ServerLevel here) {
                    ServerLevel there = here.getServer().getLevel(destinationDimension);
                    player.teleportTo(there != null ? there : here, to.x, to.y, to.z, player.getYRot(), 0);
                } else {
                    // Non-player entities stay in this level here, unlike Immersive Portals, which
                    // carries them into the destination dimension.
                    entity.teleportTo(to.x, to.y, to.z);
                }
            }
        }
    }

    private Vec3 normal() {
        return axisW.cross(axisH);
    }
}
