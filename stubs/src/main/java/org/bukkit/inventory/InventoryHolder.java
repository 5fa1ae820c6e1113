/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
