/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.plugin.lifecycle.event.handler;

public interface LifecycleEventHandler<E> {
    void run(E event);
}
