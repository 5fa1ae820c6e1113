/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /**
     * A handler marked so is skipped for an event already cancelled.
     */
    boolean ignoreCancelled() default false;
}
