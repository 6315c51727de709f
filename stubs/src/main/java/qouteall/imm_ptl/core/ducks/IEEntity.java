// Stand-in for Immersive Portals' IEEntity: the portal-collision state it keeps on every entity.
package qouteall.imm_ptl.core.ducks;

import qouteall.imm_ptl.core.collision.PortalCollisionHandler;

public interface IEEntity {
    PortalCollisionHandler ip_getPortalCollisionHandler();
}
