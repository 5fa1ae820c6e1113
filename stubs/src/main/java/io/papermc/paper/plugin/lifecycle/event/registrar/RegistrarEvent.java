/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface RegistrarEvent<R> {
    R registrar();
}
