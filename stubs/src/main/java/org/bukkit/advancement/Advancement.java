/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.advancement;

import java.util.Collection;

import org.bukkit.Keyed;

public interface Advancement extends Keyed {
    Collection<String> getCriteria();
}
