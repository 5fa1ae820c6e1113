/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity {
    GameMode getGameMode();

    Inventory getInventory();

    InventoryView getOpenInventory();

    void openInventory(Inventory inventory);

    void closeInventory();
}
