/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.plugin.loader;

/**
 * Named by "loader" in paper-plugin.yml; adds libraries to the plugin's class path.
 */
public interface PluginLoader {
    void classloader(PluginClasspathBuilder classpathBuilder);
}
