/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
