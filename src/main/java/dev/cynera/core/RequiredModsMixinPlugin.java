package dev.cynera.core;

import java.util.List;
import java.util.Set;

import dev.cynera.CyneRa;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * A mixin config plugin that applies its config's mixins only when every mod the patch needs is
 * installed.
 */
public abstract class RequiredModsMixinPlugin implements IMixinConfigPlugin {
    protected static final Logger LOGGER = LoggerFactory.getLogger(CyneRa.MOD_ID);

    private final String[] requiredModIds;

    /** {@code patchName} names the patch for its callers' own log lines. */
    protected RequiredModsMixinPlugin(String patchName, String... requiredModIds) {
        this.requiredModIds = requiredModIds;
    }

    /**
     * Whether every one of {@code modIds} is installed. Asked of the loading mod list, since plugins
     * run while classes are transformed, before the mod list exists.
     */
    protected static boolean allPresent(String... modIds) {
        LoadingModList loading = LoadingModList.get();
        if (loading == null) return false;
        for (String modId : modIds) {
            if (loading.getModFileById(modId) == null) return false;
        }
        return true;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return allPresent(requiredModIds);
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
