/*
 * Turns the destruction of a registered waystone block into bookkeeping and an item drop.
 * handleWaystoneBreak checks that the block is a lodestone at a location BlockUtils lists. It then
 * removes the matching waystone from the plugin's in-memory list and from the database, and drops
 * a lodestone item named from the config and tagged with a boolean "is_waystone" key.
 * BlockDestruction walks an explosion's block iterator, takes registered waystones out of it, and
 * runs the same break handling before clearing each block.
 */
package com.pelroria.waystones.destruction;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.models.Waystone;
import com.pelroria.waystones.utils.BlockUtils;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

// Handles the specific logic of removing the Waystone from the network 
// and dropping the item server-side when the block is destroyed, by breaking or by explosion.
public class WaystoneDestruction {

    private final Waystones plugin;
    private final BlockUtils blockUtils;

    public WaystoneDestruction(Waystones plugin) {
        this.plugin = plugin;
        this.blockUtils = new BlockUtils(plugin);
    }

    // Removes a broken waystone from the network and drops its item.
    public void handleWaystoneBreak(Block block)
    {
        if (block.getType() != Material.LODESTONE)
        {
            return;
        }

        // Unlisted lodestones skip this branch and break like ordinary blocks.
        if (blockUtils.isBlockLocationInList(block.getLocation()))
        {
            Location loc = block.getLocation();
            Waystone ws = blockUtils.getWaystone(loc);
            plugin.getLogger().info("Waystone '" + ws.getName() + "' at " + loc.getWorld().getName() + " " +
                    loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + " was destroyed and removed from the network.");

            // The waystone is removed from both the in-memory list and the database.
            plugin.waystones.remove(ws);
            plugin.getDatabaseManager().deleteWaystone(ws);

            // Without the config key, the default name is used.
            String customName = plugin.getConfig().getString("waystone-display-name", "§bWaystone");
            ItemStack waystoneItem = new ItemStack(Material.LODESTONE);
            ItemMeta meta = waystoneItem.getItemMeta();
            if (meta != null)
            {
                meta.setDisplayName(customName);
                NamespacedKey key = new NamespacedKey(plugin, "is_waystone");
                meta.getPersistentDataContainer().set(key, PersistentDataType.BOOLEAN, true);
                waystoneItem.setItemMeta(meta);
            }

            block.getWorld().dropItemNaturally(loc, waystoneItem);
        }
    }

    // Waystones caught in an explosion
    public void BlockDestruction(Iterator<Block> iterator)
    {
        while (iterator.hasNext())
        {
            Block block = iterator.next();
            if (block.getType() == Material.LODESTONE && blockUtils.isBlockLocationInList(block.getLocation()))
            {
                iterator.remove(); // Keeps the explosion from dropping the plain block
                handleWaystoneBreak(block);
                // Air is set only after handleWaystoneBreak, because that method returns early
                // unless the block is still a lodestone.
                block.setType(Material.AIR);
            }
        }
    }

}
