// Stand-in for NeoForge's mod loader (FML): boots Mixin, loads the mods' mixin configs, constructs the @Mod classes.
package host;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.bawnorton.mixinsquared.TargetHandlerSelector;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.injection.selectors.TargetSelector;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.Annotations;

/** Boots the real Mixin once per JVM and hands out the class loader that weaves the mods' mixins. */
public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger("host");
    private static final ClassLoader APP = Host.class.getClassLoader();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern ENTRY = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\".*");
    private static final Pattern PLUGIN = Pattern.compile("\"plugin\"\\s*:\\s*\"([^\"]+)\"");

    /** The woven loader once booted; the Mixin service loads classes through it from then on. */
    static WovenClassLoader woven;

    private Host() {
    }

    /**
     * Boots Mixin and returns the woven loader, also made the thread's context loader. Mixin allows
     * one transformer per JVM, so this boots once; later calls return the same loader.
     */
    public static synchronized ClassLoader boot() {
        if (woven != null) return woven;
        try {
            MixinBootstrap.init();
            IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).createTransformer();
            // The mod's configs, then the config each installed (stand-in) mod ships.
            Set<String> configs = new LinkedHashSet<>(toml("mixins", "config"));
            for (String entry : System.getProperty("host.mods", "").split(",")) {
                String id = entry.split("[@=]")[0].trim();
                if (!id.isEmpty() && installed(id) && APP.getResource(id + ".mixins.json") != null) {
                    configs.add(id + ".mixins.json");
                }
            }
            Set<String> plugins = new HashSet<>();
            for (String config : configs) {
                Mixins.addConfiguration(config);
                Matcher plugin = PLUGIN.matcher(read(config));
                if (plugin.find()) plugins.add(plugin.group(1));
            }
            List<Config> handles = new ArrayList<>(Mixins.getConfigs());
            TargetSelector.register(TargetHandlerSelector.class, "MixinSquared");
            MixinExtrasBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(FMLEnvironment.dist.isClient() ? Side.CLIENT : Side.SERVER);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, Phase.INIT);
            gotoPhase.invoke(null, Phase.DEFAULT);
            woven = new WovenClassLoader(APP, transformer, plugins);
            // Mixin selects the configs, asking their plugins, at the first class it transforms: do
            // that now so the decisions can be logged.
            transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), Host.class.getName());
            logDecisions(handles);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("host: boot failed", e);
        }
        Thread.currentThread().setContextClassLoader(woven);
        return woven;
    }

    /**
     * Constructs, through the woven loader, the {@code @Mod} class of each {@code [[mods]]} of the
     * toml, found among the classes of the classpath directory that holds the toml.
     */
    public static void constructMods() throws Exception {
        ClassLoader loader = boot();
        for (String id : toml("mods", "modId")) {
            String name = modClass(id);
            if (name == null) throw new ClassNotFoundException("host: no @Mod(\"" + id + "\") class beside " + MODS_TOML);
            Class.forName(name, true, loader).getConstructor().newInstance();
            LOGGER.info("host: constructed mod {} ({})", id, name);
        }
    }

    /** Whether the mod is installed, as the loading mod list says. */
    static boolean installed(String id) {
        return LoadingModList.get().getModFileById(id) != null;
    }

    /** Logs each config and whether each mixin it lists applies (its plugin may have refused it). */
    private static void logDecisions(List<Config> handles) throws ReflectiveOperationException {
        for (Config handle : handles) {
            IMixinConfig config = handle.getConfig();
            Object plugin = config.getPlugin();
            LOGGER.info("host: mixin config {} (plugin {})", config.getName(), plugin == null ? "none" : plugin.getClass().getName());
            // MixinConfig is package-private: its public methods are called reflectively.
            Method mixinsFor = config.getClass().getMethod("getMixinsFor", String.class);
            Method classes = config.getClass().getMethod("getClasses");
            mixinsFor.setAccessible(true);
            classes.setAccessible(true);
            Set<String> applied = new HashSet<>();
            for (String target : config.getTargets()) {
                for (Object mixin : (List<?>) mixinsFor.invoke(config, target)) applied.add(((IMixinInfo) mixin).getClassName());
            }
            for (Object mixin : (List<?>) classes.invoke(config)) {
                LOGGER.info("host:   {} {}", applied.contains(mixin) ? "applies" : "skipped", mixin);
            }
        }
    }

    /** The quoted values of {@code key} in the {@code [[section]]} tables of the mod's toml. */
    private static List<String> toml(String section, String key) throws IOException {
        List<String> values = new ArrayList<>();
        String current = "";
        for (String line : read(MODS_TOML).split("\n")) {
            line = line.trim();
            if (line.startsWith("[")) current = line;
            Matcher entry = ENTRY.matcher(line);
            if (current.equals("[[" + section + "]]") && entry.matches() && entry.group(1).equals(key)) {
                values.add(entry.group(2));
            }
        }
        return values;
    }

    /** The class annotated {@code @Mod(id)} in the classpath directory holding the toml, or null. */
    private static String modClass(String id) throws Exception {
        Path root = Path.of(APP.getResource(MODS_TOML).toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES);
                if (node.visibleAnnotations == null) continue;
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;")
                            && id.equals(Annotations.getValue(annotation, "value"))) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        return null;
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = APP.getResourceAsStream(resource)) {
            if (in == null) throw new FileNotFoundException(resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
