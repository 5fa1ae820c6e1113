/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    RIGHT,
    SHIFT_LEFT
}
