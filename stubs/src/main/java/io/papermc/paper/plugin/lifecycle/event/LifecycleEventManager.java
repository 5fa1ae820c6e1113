/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

public interface LifecycleEventManager {
    <E> void registerEventHandler(LifecycleEventType<E> type, LifecycleEventHandler<? super E> handler);
}
