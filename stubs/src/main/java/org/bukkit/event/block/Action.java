/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
