// Stand-in for FML's FMLEnvironment: the side, a client unless -Dhost.dist=dedicated_server.
package net.neoforged.fml.loading;

import java.util.Locale;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.valueOf(System.getProperty("host.dist", "client").toUpperCase(Locale.ROOT));

    private FMLEnvironment() {
    }
}
