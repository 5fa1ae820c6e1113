/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.inventory;

/**
 * What a player has open: a titled inventory above the player's own.
 */
public interface InventoryView {
    String getTitle();

    Inventory getTopInventory();
}
