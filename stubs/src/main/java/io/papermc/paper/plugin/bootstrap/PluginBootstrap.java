/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.plugin.bootstrap;

/**
 * Runs before the plugin is created, named by "bootstrapper" in paper-plugin.yml.
 */
public interface PluginBootstrap {
    void bootstrap(BootstrapContext context);
}
