/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.inventory;

public interface Inventory {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack[] getContents();

    InventoryHolder getHolder();
}
