// Stand-in for the Mixin service of NeoForge's loader (FML on ModLauncher).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The host's Mixin service. Class bytes come from the app class loader's resources; classes load
 * through the woven loader once it exists (it leaves Mixin, MixinExtras and the config plugins to
 * the app loader), so Mixin's audit force-loads the targets woven.
 */
public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static final ClassLoader APP = HostMixinService.class.getClassLoader();

    @Override
    public String getName() { return "Host"; }

    @Override
    public boolean isValid() { return true; }

    @Override
    public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_21; }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override
    public ITransformerProvider getTransformerProvider() { return null; }

    @Override
    public IClassTracker getClassTracker() { return null; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() { return List.of(); }

    @Override
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override
    public InputStream getResourceAsStream(String name) { return APP.getResourceAsStream(name); }

    /** Mixin's own default logger prints nothing. */
    @Override
    protected ILogger createLogger(String name) { return new ConsoleLogger(name); }

    /** Creates the transformer; Mixin allows one per JVM. */
    IMixinTransformer createTransformer() {
        return getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    @Override
    @Deprecated
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, Host.woven != null ? Host.woven : APP);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, APP);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers flag is ignored here, and the node is always parsed from the
     * untransformed class file on the app loader's classpath. The loader's own service can first
     * run the bytes through its other transformers.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        byte[] bytes = classBytes(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /** The bytes of a class (binary or internal name) from the app loader's resources, or null. */
    static byte[] classBytes(String name) throws IOException {
        try (InputStream in = APP.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Prints INFO and above to stderr as {@code [name/LEVEL] message}, with the throwable. */
    private static final class ConsoleLogger extends LoggerAdapterConsole {
        ConsoleLogger(String name) {
            super(name);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            FormattedMessage formatted = new FormattedMessage(message, params);
            log(level, formatted.getMessage(), formatted.getThrowable());
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (level.compareTo(Level.INFO) > 0) return;
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) t.printStackTrace();
        }
    }
}
