/*
 * Turns the placing of a specially tagged lodestone item into the waystone creation dialog, and
 * turns the breaking or exploding of registered waystone lodestones into waystone removal. The
 * work is delegated to others: WaystoneCreation keeps per-player pending placements, which are
 * cleared on quit, and WaystoneDestruction handles single breaks and explosion block lists. The
 * is_waystone key must match the flag set on waystone items.
 */
package com.pelroria.waystones.listeners;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.creation.WaystoneCreation;
import com.pelroria.waystones.destruction.WaystoneDestruction;
import com.pelroria.waystones.utils.BlockUtils;

import java.util.Iterator;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class BlockListener implements Listener {

    private final Waystones plugin;
    private final BlockUtils blockUtils;
    private final WaystoneCreation waystoneCreation;
    private final WaystoneDestruction waystoneDestruction;
    private final NamespacedKey isWaystoneKey;

    public BlockListener(Waystones plugin) {
        this.plugin = plugin;
        this.blockUtils = new BlockUtils(plugin);
        this.waystoneCreation = new WaystoneCreation(plugin);
        this.waystoneDestruction = new WaystoneDestruction(plugin);
        this.isWaystoneKey = new NamespacedKey(plugin, "is_waystone");
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // canBuild is false when the placement is otherwise not allowed, and in that case the
        // event is left alone.
        if (!event.canBuild()) {
            return;
        }

        ItemStack item = event.getItemInHand();
        if (item.getType() != Material.LODESTONE) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        // Only lodestones whose is_waystone flag is exactly TRUE are intercepted; plain lodestones
        // are placed normally.
        if (meta == null || !Boolean.TRUE.equals(meta.getPersistentDataContainer().get(isWaystoneKey, PersistentDataType.BOOLEAN))) {
            return;
        }

        // Cancelling keeps the block from being placed now. The dialog receives the location where
        // the block would have gone.
        event.setCancelled(true);
        waystoneCreation.openWaystoneCreationDialog(event.getPlayer(), event.getBlockPlaced().getLocation());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Dropping the pending placement when a player leaves mid-dialog prevents a stale entry
        // from staying behind.
        waystoneCreation.clearPendingPlacement(event.getPlayer().getUniqueId());
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();

        // Both the block type and a recorded waystone location must match, so any other lodestone
        // breaks normally.
        if (block.getType() == Material.LODESTONE && blockUtils.isBlockLocationInList(block.getLocation()))  {
            // Drops are suppressed but the block still breaks, so no ordinary lodestone item is
            // given back.
            event.setDropItems(false);
            waystoneDestruction.handleWaystoneBreak(block);

            String brokenMsg = plugin.getConfig().getString("messages.broken", "Waystone broken.");
            event.getPlayer().sendMessage(brokenMsg);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        Iterator<Block> iterator = event.blockList().iterator();
        // The iterator runs over the event's own block list, so any removal made through it
        // changes which blocks the explosion destroys.
        waystoneDestruction.BlockDestruction(iterator);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        Iterator<Block> iterator = event.blockList().iterator();
        waystoneDestruction.BlockDestruction(iterator);
    }

}
