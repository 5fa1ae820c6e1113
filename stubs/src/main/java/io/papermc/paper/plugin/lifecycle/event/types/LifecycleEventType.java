/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.plugin.lifecycle.event.types;

/**
 * A point in the server's life that handlers can be registered for.
 */
public final class LifecycleEventType<E> {
    LifecycleEventType() {
    }
}
