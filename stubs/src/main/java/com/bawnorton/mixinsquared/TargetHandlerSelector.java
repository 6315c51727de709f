// Stand-in for MixinSquared's dynamic selector "@MixinSquared:Handler" (the host registers it).
package com.bawnorton.mixinsquared;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.selectors.ElementNode;
import org.spongepowered.asm.mixin.injection.selectors.ISelectorContext;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelector;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelectorDynamic;
import org.spongepowered.asm.mixin.injection.selectors.MatchResult;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.util.Annotations;

/** Selects the method that the mixin named by the injector's {@link TargetHandler} merged into the target. */
@ITargetSelectorDynamic.SelectorId("Handler")
public final class TargetHandlerSelector implements ITargetSelectorDynamic {
    private final String mixin;
    private final String name;

    private TargetHandlerSelector(String mixin, String name) {
        this.mixin = mixin;
        this.name = name;
    }

    /** Reads {@link TargetHandler} off the injector method being parsed. */
    public static TargetHandlerSelector parse(String input, ISelectorContext context) {
        AnnotationNode handler = Annotations.getInvisible((MethodNode) context.getMethod(), TargetHandler.class);
        if (handler == null) throw new IllegalStateException("no @TargetHandler on " + context.getElementDescription());
        return new TargetHandlerSelector(Annotations.getValue(handler, "mixin"), Annotations.getValue(handler, "name"));
    }

    /** Merged injector handlers are renamed with a prefix ending in '$'. */
    @Override
    public <TNode> MatchResult match(ElementNode<TNode> node) {
        MethodNode method = node.getMethod();
        AnnotationNode merged = method == null ? null : Annotations.getVisible(method, MixinMerged.class);
        boolean matches = merged != null && mixin.equals(Annotations.getValue(merged, "mixin"))
                && (method.name.equals(name) || method.name.endsWith("$" + name));
        return matches ? MatchResult.EXACT_MATCH : MatchResult.NONE;
    }

    @Override
    public ITargetSelector next() { return null; }

    @Override
    public ITargetSelector configure(Configure request, String... args) { return this; }

    @Override
    public ITargetSelector validate() { return this; }

    @Override
    public ITargetSelector attach(ISelectorContext context) { return this; }

    @Override
    public int getMinMatchCount() { return 0; }

    /** 1, or Mixin leaves merged methods out of the selection. */
    @Override
    public int getMaxMatchCount() { return 1; }

    @Override
    public String toString() { return "@MixinSquared:Handler(" + mixin + "::" + name + ")"; }
}
