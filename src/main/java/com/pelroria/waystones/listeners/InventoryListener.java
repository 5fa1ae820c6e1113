/*
 * Handles clicks in the two waystone menus, recognised only by their configured titles, and routes
 * each click by the persistent-data tags on the clicked item. In the world selector, a tagged
 * dimension icon opens that dimension's waystone list at page 0. In the network menu, a back, next
 * or previous tag reopens the selector or another page, and a destination tag teleports the player
 * and then runs the advancement checks. All menus are opened through one WaystoneInteraction built
 * with the listener.
 */
package com.pelroria.waystones.listeners;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.interaction.WaystoneInteraction;
import com.pelroria.waystones.models.SelectedWorld;
import com.pelroria.waystones.utils.AdvancementUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class InventoryListener implements Listener {
    private final Waystones plugin;
    private final WaystoneInteraction waystoneInteraction;

    public InventoryListener(Waystones plugin) {
        this.plugin = plugin;
        this.waystoneInteraction = new WaystoneInteraction(plugin);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Titles are read from config on every click, and a view whose title matches neither is
        // left untouched.
        String worldSelectTitle = plugin.getConfig().getString("world-selector-title", "World Selector");
        String wsNetTitle = plugin.getConfig().getString("gui-title", "Waystone Network");
        if (!event.getView().getTitle().equals(wsNetTitle) &&
                !event.getView().getTitle().equals(worldSelectTitle)) {
            return;
        }

        // Cancelling before any item checks stops players taking or moving items anywhere in these
        // views, even when the click then does nothing.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null) {
            return;
        }

        // The cast assumes the clicker is a Player.
        Player player = (Player) event.getWhoClicked();
        ItemMeta meta = clicked.getItemMeta();

        if (meta == null) {
            return;
        }

        NamespacedKey destKey = new NamespacedKey(plugin, "dest_world");
        NamespacedKey coordsKey = new NamespacedKey(plugin, "dest_coords");

        //World selection logic
        if (event.getView().getTitle().equals(worldSelectTitle)) {
            NamespacedKey overworldKey = new NamespacedKey(plugin, "overworld");
            NamespacedKey netherKey = new NamespacedKey(plugin, "nether");
            NamespacedKey endKey = new NamespacedKey(plugin, "end");

            // Only the presence of each tag is tested, never its value, in the order overworld,
            // nether, end; an item with none of them does nothing.
            if (meta.getPersistentDataContainer().has(overworldKey, PersistentDataType.STRING)) {
                waystoneInteraction.openWaystoneMenu(player, SelectedWorld.world, 0);
            } else if (meta.getPersistentDataContainer().has(netherKey, PersistentDataType.STRING)) {
                waystoneInteraction.openWaystoneMenu(player, SelectedWorld.world_nether, 0);
            } else if (meta.getPersistentDataContainer().has(endKey, PersistentDataType.STRING)) {
                waystoneInteraction.openWaystoneMenu(player, SelectedWorld.world_the_end, 0);
            }
        }

        //Waystone selection logic
        if (event.getView().getTitle().equals(wsNetTitle)) {
            NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
            // Items with no action tag fall through to the destination check below.
            String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);

            if (action != null) {
                if (action.equals("back")) {
                    waystoneInteraction.openWorldSelectorGUI(player);
                    return;
                } else if (action.equals("next") || action.equals("previous")) {
                    NamespacedKey pageKey = new NamespacedKey(plugin, "waystone_gui_page");
                    NamespacedKey worldKey = new NamespacedKey(plugin, "waystone_gui_world");

                    // The arrow item carries its target page and world; if either is missing the
                    // click does nothing. valueOf throws IllegalArgumentException if the stored
                    // name is not a SelectedWorld constant.
                    Integer page = meta.getPersistentDataContainer().get(pageKey, PersistentDataType.INTEGER);
                    String worldName = meta.getPersistentDataContainer().get(worldKey, PersistentDataType.STRING);

                    if (page != null && worldName != null) {
                        SelectedWorld selectedWorld = SelectedWorld.valueOf(worldName);
                        waystoneInteraction.openWaystoneMenu(player, selectedWorld, page);
                    }
                    // Returning here even without page data keeps an arrow from ever being treated
                    // as a destination.
                    return;
                }
            }
        }

        // The title is checked again because a world-selector click reaches this point too.
        if (event.getView().getTitle().equals(wsNetTitle) &&
                meta.getPersistentDataContainer().has(destKey, PersistentDataType.STRING)) {

            String worldName = meta.getPersistentDataContainer().get(destKey, PersistentDataType.STRING);
            int[] coords = meta.getPersistentDataContainer().get(coordsKey, PersistentDataType.INTEGER_ARRAY);

            if (worldName == null || coords == null) {
                return;
            }

            // Stored block coordinates {10, 64, -3} give (10.5, 65, -2.5), the centre of the block
            // above the waystone. Bukkit.getWorld returns null if no world by that name is loaded.
            Location target = new Location(Bukkit.getWorld(worldName), coords[0] + 0.5, coords[1] + 1, coords[2] + 0.5);
            // The start point is taken before teleporting so the checks can compare both ends of
            // the jump.
            Location startPoint = player.getLocation();
            player.closeInventory();
            player.teleport(target);

            triggerAdvancementChecks(player, target, startPoint);

            String tpMsg = plugin.getConfig().getString("messages.teleport", "Teleported!");
            player.sendMessage(tpMsg);
        }
    }

    /**
     * Runs the four awards in a fixed order after the teleport, passing the target and, where a
     * comparison is needed, the pre-teleport start.
     */
    private void triggerAdvancementChecks(Player player, Location target, Location startPoint) {
        AdvancementUtils.awardFirstJump(player);
        AdvancementUtils.awardInterdimensionalJump(player, target, startPoint);
        AdvancementUtils.awardLongJumps(player, target, startPoint);
        AdvancementUtils.awardAllDimensionJumps(player, target);
    }
}
