package com.pelroria.waystones;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

/**
 * Plugin loader. It adds no libraries, so only the jar's own classes are loaded.
 */
class WaystonesLoader implements PluginLoader {

    @Override
    public void classloader(PluginClasspathBuilder classpathBuilder) {

        // Left empty intentionally. 
        // No external dependencies are added to the classpath.
    }
}
