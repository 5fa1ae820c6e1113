/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.datapack;

import java.io.IOException;
import java.net.URI;
import java.util.function.Consumer;

public interface DatapackRegistrar {
    /**
     * Adds the pack at the URI, a folder or a folder inside a jar, as "plugin namespace/id".
     */
    void discoverPack(URI uri, String id, Consumer<Configurer> configurer) throws IOException;

    interface Configurer {
        Configurer autoEnableOnServerStart(boolean autoEnable);
    }
}
