// Stand-in for the transforming class loader of NeoForge's loader (ModLauncher's TransformingClassLoader).
package host;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first loader over the app class loader: each class not left to the parent is read from
 * the parent's resources, passed through the Mixin transformer and defined here.
 */
final class WovenClassLoader extends ClassLoader {
    /**
     * Loaded once, by the parent: the JDK, the libraries, the test framework and the host's own
     * classes (only those: the rest of {@code host.}, such as a game session, is woven).
     */
    private static final List<String> PARENT_FIRST = List.of(
            "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "com.llamalad7.", "org.objectweb.",
            "org.slf4j.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "net.neoforged.bus.",
            "net.jodah.", "org.apache.maven.", "org.joml.", "host.Host", "host.Launcher", "host.WovenClassLoader");

    /** Packages of stand-in mods reached only by reflection, by the mod id that must be installed. */
    private static final Map<String, String> MOD_PACKAGES = Map.of(
            "dev.fallingcloud.bettercubicchunks.", "bettercubicchunks",
            "dev.fallingcloud.terraforgedcubic.", "terraforgedcubic",
            "dev.micimmptl.", "micimmptl");

    private final IMixinTransformer transformer;
    private final Set<String> plugins;

    /** The named mixin config plugins are left to the parent too. */
    WovenClassLoader(ClassLoader parent, IMixinTransformer transformer, Set<String> plugins) {
        super("woven", parent);
        this.transformer = transformer;
        this.plugins = plugins;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                if (plugins.contains(name) || PARENT_FIRST.stream().anyMatch(name::startsWith)) {
                    return getParent().loadClass(name);
                }
                for (Map.Entry<String, String> mod : MOD_PACKAGES.entrySet()) {
                    if (name.startsWith(mod.getKey()) && !Host.installed(mod.getValue())) {
                        throw new ClassNotFoundException(name + " (mod " + mod.getValue() + " is not installed)");
                    }
                }
                loaded = weave(name);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    /** Defines the transformed class; a class without bytes that Mixin does not generate is the parent's. */
    private Class<?> weave(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = HostMixinService.classBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        if (bytes == null) return getParent().loadClass(name);
        return defineClass(name, bytes, 0, bytes.length);
    }
}
