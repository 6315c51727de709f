// Stand-in for Immersive Portals' IPGlobal: its collision settings.
package qouteall.imm_ptl.core;

public final class IPGlobal {
    public static boolean crossPortalCollision = true;
    public static boolean enableServerCollision = true;

    private IPGlobal() {
    }
}
