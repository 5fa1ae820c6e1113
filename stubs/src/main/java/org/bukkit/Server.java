/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.packs.DataPackManager;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    File getWorldContainer();

    World getWorld(String name);

    List<World> getWorlds();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Player getPlayer(UUID id);

    boolean isPrimaryThread();

    Inventory createInventory(InventoryHolder holder, int size, String title);

    Recipe getRecipe(NamespacedKey key);

    boolean addRecipe(Recipe recipe);

    Advancement getAdvancement(NamespacedKey key);

    DataPackManager getDataPackManager();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    CommandSender getConsoleSender();

    void reloadData();

    Logger getLogger();
}
