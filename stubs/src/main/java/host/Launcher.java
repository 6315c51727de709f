// Stand-in for NeoForge's launch entry point: boots the loader, constructs the mods, starts the game.
package host;

import java.util.Arrays;

/** {@code Launcher [main class, default net.minecraft.client.main.Main] [args...]}. */
public final class Launcher {

    private Launcher() {
    }

    /** Boots the host, constructs the mods, then runs the main class through the woven loader. */
    public static void main(String[] args) throws Exception {
        ClassLoader loader = Host.boot();
        Host.constructMods();
        String main = args.length > 0 ? args[0] : "net.minecraft.client.main.Main";
        String[] rest = args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args;
        Class.forName(main, true, loader).getMethod("main", String[].class).invoke(null, (Object) rest);
    }
}
