/*
 * Paper bootstrap hook that runs during datapack discovery. It registers the datapack folder
 * bundled in the plugin JAR under the id "provided" and enables it automatically at server start.
 * A missing resource folder or an unusable URI stops discovery with an IllegalStateException, so
 * the server never starts without the pack.
 */
package com.pelroria.waystones;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public final class WaystonesBootstrap implements PluginBootstrap {

    @Override
    public void bootstrap(BootstrapContext context) {
        context.getLifecycleManager().registerEventHandler(LifecycleEvents.DATAPACK_DISCOVERY, event -> {
            // The leading slash resolves the folder from the JAR root.
            URL packUrl = getClass().getResource("/waystones_datapack");
            if (packUrl == null) {
                throw new IllegalStateException("Missing waystones_datapack resources in Waystones JAR");
            }
            try {
                event.registrar().discoverPack(packUrl.toURI(), "provided", options ->
                        options.autoEnableOnServerStart(true));
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Could not register the bundled Waystones datapack", e);
            }
        });
    }
}
