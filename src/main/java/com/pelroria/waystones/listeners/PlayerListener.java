/*
 * Opens the world selector when a player right-clicks a lodestone registered as a waystone, and
 * hands every craft event to the first-waystone advancement check along with the plugin's waystone
 * recipe key.
 */
package com.pelroria.waystones.listeners;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.interaction.WaystoneInteraction;
import com.pelroria.waystones.utils.AdvancementUtils;
import com.pelroria.waystones.utils.BlockUtils;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Recipe;

public class PlayerListener implements Listener {
    private final WaystoneInteraction waystoneInteraction;
    private final BlockUtils blockUtils;
    private final Waystones plugin;

    public PlayerListener(Waystones plugin) {
        this.waystoneInteraction = new WaystoneInteraction(plugin);
        this.blockUtils = new BlockUtils(plugin);
        this.plugin = plugin;
    }

    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        // The key is rebuilt per craft and handed to AdvancementUtils, which decides whether this
        // recipe counts.
        NamespacedKey recipeKey = new NamespacedKey(plugin, "waystone_recipe");
        Recipe recipe = event.getRecipe();
        Player player = (Player) event.getWhoClicked();

        AdvancementUtils.awardFirstWaystone(player, recipe, recipeKey);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();

        // The null check comes before getType, and lodestones not in the waystone list keep their
        // normal behaviour.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK ||
                block == null ||
                block.getType() != Material.LODESTONE ||
                !blockUtils.isBlockLocationInList(block.getLocation())) {
            return;
        }

        // Cancelling stops the vanilla lodestone interaction, such as binding a compass, on a
        // registered waystone.
        event.setCancelled(true);
        waystoneInteraction.openWorldSelectorGUI(player);
    }
}
