/*
 * Builds the two chest menus players use to reach a waystone: a 9-slot world selector and a
 * 36-slot paged list of the waystones in one world. Every clickable item carries its meaning in
 * its persistent data container under plugin-namespaced keys: the world choice, the destination
 * world and block coordinates, or a navigation action with its target page and world. This lets a
 * click handler act on the clicked item alone. Both menus are rebuilt from plugin.waystones and
 * the config titles on every call, and nothing is kept between calls.
 */
package com.pelroria.waystones.interaction;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.models.SelectedWorld;
import com.pelroria.waystones.models.Waystone;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class WaystoneInteraction {

    private final Waystones plugin;

    public WaystoneInteraction(Waystones plugin) {
        this.plugin = plugin;
    }

    /**
     * The three world items sit in slots 0, 4 and 8 of a single row. Each carries its world name
     * as its only payload.
     */
    public void openWorldSelectorGUI(Player player) {
        String title = plugin.getConfig().getString("world-selector-title", "World Selector");
        // A null holder gives an inventory that is not tied to any block or entity.
        Inventory worldSelectorGui = Bukkit.createInventory(null, 9, title);

        // Overworld Item
        NamespacedKey overworldKey = new NamespacedKey(plugin, "overworld");
        ItemStack overworldSelector = new ItemStack(Material.GRASS_BLOCK);
        ItemMeta overworldMeta = overworldSelector.getItemMeta();
        overworldMeta.setDisplayName("§aOverworld");
        // Each world item uses its own key, named after its world, so a reader has to check which
        // key is present rather than read one shared key.
        overworldMeta.getPersistentDataContainer().set(overworldKey, PersistentDataType.STRING, "overworld");
        overworldSelector.setItemMeta(overworldMeta);

        // Nether Item
        NamespacedKey netherKey = new NamespacedKey(plugin, "nether");
        ItemStack netherSelector = new ItemStack(Material.NETHERRACK);
        ItemMeta netherMeta = netherSelector.getItemMeta();
        netherMeta.setDisplayName("§cNether");
        netherMeta.getPersistentDataContainer().set(netherKey, PersistentDataType.STRING, "nether");
        netherSelector.setItemMeta(netherMeta);

        // End Item
        NamespacedKey endKey = new NamespacedKey(plugin, "end");
        ItemStack endSelector = new ItemStack(Material.END_STONE);
        ItemMeta endMeta = endSelector.getItemMeta();
        endMeta.setDisplayName("§9End");
        endMeta.getPersistentDataContainer().set(endKey, PersistentDataType.STRING, "end");
        endSelector.setItemMeta(endMeta);

        worldSelectorGui.setItem(0, overworldSelector);
        worldSelectorGui.setItem(4, netherSelector);
        worldSelectorGui.setItem(8, endSelector);

        player.openInventory(worldSelectorGui);
    }

    /**
     * The page number is zero-based. Rows 0 to 2 (slots 0 to 26) hold up to 27 waystones, and row
     * 3 (slots 27 to 35) holds the navigation buttons.
     */
    public void openWaystoneMenu(Player player, SelectedWorld selectedWorld, int page) {
        String title = plugin.getConfig().getString("gui-title", "Waystone Network");
        Inventory gui = Bukkit.createInventory(null, 36, title);

        int waystonesPerPage = 27; // 3 rows * 9 slots
        List<Waystone> worldWaystones = new ArrayList<>();

        for (Waystone waystone : plugin.waystones) {
            Location loc = waystone.getLocation();
            // A waystone is listed only when its world name equals selectedWorld.toString()
            // exactly.
            if (!loc.getWorld().getName().equals(selectedWorld.toString())) {
                continue;
            }
            worldWaystones.add(waystone);
        }

        // Example: with 60 matching waystones and page 2, start is 54 and end is min(81, 60) = 60,
        // so six items fill slots 0 to 5. A page past the last one gives end below start, and the
        // loop adds nothing.
        int start = page * waystonesPerPage;
        int end = Math.min(start + waystonesPerPage, worldWaystones.size());

        int slot = 0;
        for (int i = start; i < end; i++) {
            Waystone waystone = worldWaystones.get(i);
            Location loc = waystone.getLocation();
            ItemStack teleporter = new ItemStack(waystone.getIcon().getMaterial());
            ItemMeta teleporterMeta = teleporter.getItemMeta();
            // If there is no meta, the item is still placed, but it has no name, no lore and no
            // destination tags.
            if (teleporterMeta != null) {
                teleporterMeta.setDisplayName("§b" + waystone.getName());
                List<String> teleporterLore = new ArrayList<>();
                teleporterLore.add("");
                teleporterLore.add("§6" + waystone.getDescription());
                teleporterLore.add("§6Coords: " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
                teleporterMeta.setLore(teleporterLore);
                NamespacedKey destKey = new NamespacedKey(plugin, "dest_world");
                // The destination is stored as a world name plus integer block coordinates, so a
                // click handler can teleport without searching the waystone list again.
                teleporterMeta.getPersistentDataContainer().set(destKey, PersistentDataType.STRING,
                        loc.getWorld().getName());

                NamespacedKey coordsKey = new NamespacedKey(plugin, "dest_coords");
                teleporterMeta.getPersistentDataContainer().set(coordsKey, PersistentDataType.INTEGER_ARRAY,
                        new int[] { loc.getBlockX(), loc.getBlockY(), loc.getBlockZ() });

                teleporter.setItemMeta(teleporterMeta);
            }
            gui.setItem(slot++, teleporter);
        }

        // Navigation buttons
        if (page > 0) {
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta previousMeta = previous.getItemMeta();
            if (previousMeta != null) {
                previousMeta.setDisplayName("§ePrevious Page");
                NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
                NamespacedKey pageKey = new NamespacedKey(plugin, "waystone_gui_page");
                NamespacedKey worldKey = new NamespacedKey(plugin, "waystone_gui_world");
                previousMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "previous");
                previousMeta.getPersistentDataContainer().set(pageKey, PersistentDataType.INTEGER, page - 1);
                previousMeta.getPersistentDataContainer().set(worldKey, PersistentDataType.STRING,
                        selectedWorld.toString());
                previous.setItemMeta(previousMeta);
            }
            gui.setItem(27, previous);
        }

        // The next button appears only if waystones remain past this page. With exactly 54
        // waystones, page 1 ends at 54 and gets no next button.
        if (end < worldWaystones.size()) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            if (nextMeta != null) {
                nextMeta.setDisplayName("§eNext Page");
                NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
                NamespacedKey pageKey = new NamespacedKey(plugin, "waystone_gui_page");
                NamespacedKey worldKey = new NamespacedKey(plugin, "waystone_gui_world");
                nextMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "next");
                nextMeta.getPersistentDataContainer().set(pageKey, PersistentDataType.INTEGER, page + 1);
                nextMeta.getPersistentDataContainer().set(worldKey, PersistentDataType.STRING,
                        selectedWorld.toString());
                next.setItemMeta(nextMeta);
            }
            gui.setItem(35, next);
        }

        // The back button always sits in slot 31, the middle of the bottom row. It carries only
        // the "back" action, with no page or world.
        ItemStack back = new ItemStack(Material.ENDER_EYE);
        ItemMeta backMeta = back.getItemMeta();
        if (backMeta != null) {
            backMeta.setDisplayName("§eBack to World Selector");
            NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
            backMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "back");
            back.setItemMeta(backMeta);
        }
        gui.setItem(31, back);

        player.openInventory(gui);
    }

}
