/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;

public final class LifecycleEvents {
    /**
     * Fired whenever the server looks for data packs; handlers add packs of their own.
     */
    public static final LifecycleEventType<RegistrarEvent<DatapackRegistrar>> DATAPACK_DISCOVERY = new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}
