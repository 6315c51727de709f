// Stand-in for MixinSquared's @TargetHandler: names another mixin's handler for "@MixinSquared:Handler".
package com.bawnorton.mixinsquared;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** On an injector whose method is {@code "@MixinSquared:Handler"}: the handler it targets. */
@Target(ElementType.METHOD)
public @interface TargetHandler {

    /** The mixin class that merges the handler. */
    String mixin();

    /** The handler's name in that mixin. */
    String name();
}
