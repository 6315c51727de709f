// Stand-in for Immersive Portals' PortalCollisionHandler: an entity's collision with portals near it.
// A portal near the entity is its collision entry; the portal-aware collision passes through the blocks
// behind such a portal, so the entity can walk into it.
package qouteall.imm_ptl.core.collision;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.portal.Portal;

public class PortalCollisionHandler {
    /** How close an entity's box must come to a portal for the portal to be a collision entry. */
    private static final double NEAR = 1.0;

    private final Entity owner;

    public PortalCollisionHandler(Entity owner) {
        this.owner = owner;
    }

    public boolean hasCollisionEntry() {
        return !entries().isEmpty();
    }

    public Vec3 handleCollision(Entity entity, Vec3 motion) {
        List<Portal> portals = entries();
        return Entity.collideWithBlocks(entity.level(), entity.getBoundingBox(), motion,
                pos -> portals.stream().anyMatch(portal -> portal.hides(pos)));
    }

    private List<Portal> entries() {
        List<Portal> near = new ArrayList<>();
        for (Entity entity : owner.level().getEntities()) {
            if (entity instanceof Portal portal && !portal.isRemoved()
                    && portal.area().intersects(owner.getBoundingBox().inflate(NEAR))) near.add(portal);
        }
        return near;
    }
}
