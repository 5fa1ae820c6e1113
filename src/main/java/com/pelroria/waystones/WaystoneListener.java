/*
 * Turns tagged lodestone items into named teleport points and lets players travel between them
 * through chest-style menus. Placing a tagged item is cancelled and replaced by a naming dialog
 * whose confirm callback places the block, adds a Waystone to the shared static list and saves it
 * through the plugin's database manager. Breaking or exploding a registered lodestone removes it
 * from the list and the database and drops a fresh tagged item. Right-clicking a registered
 * lodestone opens a world selector and then a paged list of that world's waystones. The click
 * handler tells the menus apart by title and reads what to do from persistent-data tags that the
 * menu builders wrote onto each item.
 */
package com.pelroria.waystones;

import com.pelroria.waystones.models.SelectedWorld;
import com.pelroria.waystones.models.Waystone;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Every event handler here looks waystones up in the static list, so a waystone is only breakable,
 * clickable or listed once it has been added there.
 */
@SuppressWarnings("UnstableApiUsage")
public class WaystoneListener implements Listener {

    private final Waystones plugin;

    /**
     * A single list shared by all instances and open to other classes; membership is decided by
     * exact Location equality, so entries must hold block-aligned locations like the ones the
     * creation dialog stores.
     */
    public static final List<Waystone> waystones = new ArrayList<>();

    public WaystoneListener(Waystones plugin) {
        this.plugin = plugin;
    }

    /**
     * Placement of a tagged item never happens here: the event is cancelled and the real block is
     * set later by the dialog callback, so the held item is not spent at this point.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        NamespacedKey key = new NamespacedKey(plugin, "is_waystone");
        ItemMeta meta = event.getItemInHand().getItemMeta();
        // Only the key's presence is tested, not its value, so an item tagged false would still
        // open the dialog.
        if (meta.getPersistentDataContainer().get(key, PersistentDataType.BOOLEAN) == null) return;
        event.setCancelled(true);

        // Open the waystone creation dialog; the block is placed once the dialog is confirmed
        openWaystoneCreationDialog(event.getPlayer(), event.getBlockPlaced().getLocation());
    }

    /**
     * Vanilla lodestones that are not in the list fall through untouched and drop normally.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (block.getType() != Material.LODESTONE) {
            return;
        }
        if (!isBlockLocationInList(block.getLocation())) {
            return;
        }
        // The vanilla drop is switched off so the player gets only the tagged item dropped by
        // handleWaystoneBreak, not a plain lodestone as well.
        event.setDropItems(false);
        // The break event fires before the block is removed, so the block is still a lodestone and
        // passes the checks inside handleWaystoneBreak.
        handleWaystoneBreak(block);
        String brokenMsg = plugin.getConfig().getString("messages.broken", "Waystone broken.");
        event.getPlayer().sendMessage(brokenMsg);
    }

    /**
     * Registered waystones are pulled out of the explosion's block list and broken by hand, so
     * they get the same cleanup and tagged drop as a player break.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        for (Iterator<Block> it = event.blockList().iterator(); it.hasNext(); ) {
            Block block = it.next();
            if (block.getType() != Material.LODESTONE) {
                continue;
            }
            if (!isBlockLocationInList(block.getLocation())) {
                continue;
            }
            // Removing the block from the list keeps the explosion from destroying it and dropping
            // a plain lodestone.
            it.remove();
            // This must run before the block is set to air, because handleWaystoneBreak returns
            // early unless the block is still a lodestone.
            handleWaystoneBreak(block);
            block.setType(Material.AIR);
        }
    }

    /**
     * Same handling as onEntityExplode, for explosions caused by a block rather than an entity.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        for (Iterator<Block> it = event.blockList().iterator(); it.hasNext(); ) {
            Block block = it.next();
            if (block.getType() != Material.LODESTONE) {
                continue;
            }
            if (!isBlockLocationInList(block.getLocation())) {
                continue;
            }
            it.remove();
            handleWaystoneBreak(block);
            block.setType(Material.AIR);
        }
    }

    /**
     * No ignoreCancelled here, so a right-click that another listener has already cancelled still
     * opens the selector.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();

        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && block != null && block.getType() == Material.LODESTONE) {
            if (isBlockLocationInList(block.getLocation())) {
                // Cancelling stops the default use of the lodestone, so the click only opens the
                // menu.
                event.setCancelled(true);
                openWorldSelectorGUI(player);
            }
        }
    }

    /**
     * Both menus are plain inventories with no holder, so they are recognised only by comparing
     * the view title with the configured titles.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String worldSelectTitle = plugin.getConfig().getString("world-selector-title", "World Selector");
        String wsNetTitle = plugin.getConfig().getString("gui-title", "Waystone Network");

        // Clicks in any other inventory, including the player's own, return before anything is
        // cancelled.
        if (!event.getView().getTitle().equals(wsNetTitle) && !event.getView().getTitle().equals(worldSelectTitle)) {
            return;
        }

        // Every click in either menu is cancelled so no icon can be taken out, even when the
        // clicked slot is empty.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) {
            return;
        }

        NamespacedKey destKey = new NamespacedKey(plugin, "dest_world");
        NamespacedKey coordsKey = new NamespacedKey(plugin, "dest_coords");

        // The selector icons carry one key each, checked in the order overworld, nether, end; an
        // icon with none of them does nothing.
        if (event.getView().getTitle().equals(worldSelectTitle)) {
            NamespacedKey overworldKey = new NamespacedKey(plugin, "overworld");
            NamespacedKey netherKey = new NamespacedKey(plugin, "nether");
            NamespacedKey endKey = new NamespacedKey(plugin, "end");

            if (meta.getPersistentDataContainer().has(overworldKey, PersistentDataType.STRING)) {
                openWaystoneMenu(player, SelectedWorld.world, 0);
            } else if (meta.getPersistentDataContainer().has(netherKey, PersistentDataType.STRING)) {
                openWaystoneMenu(player, SelectedWorld.world_nether, 0);
            } else if (meta.getPersistentDataContainer().has(endKey, PersistentDataType.STRING)) {
                openWaystoneMenu(player, SelectedWorld.world_the_end, 0);
            }
        }

        // Navigation icons are checked before teleport icons; they carry an action tag and never a
        // destination tag.
        if (event.getView().getTitle().equals(wsNetTitle)) {
            NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
            String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
            if (action != null) {
                if (action.equals("back")) {
                    openWorldSelectorGUI(player);
                    return;
                } else if (action.equals("next") || action.equals("previous")) {
                    NamespacedKey pageKey = new NamespacedKey(plugin, "waystone_gui_page");
                    NamespacedKey worldKey = new NamespacedKey(plugin, "waystone_gui_world");
                    Integer page = meta.getPersistentDataContainer().get(pageKey, PersistentDataType.INTEGER);
                    String worldName = meta.getPersistentDataContainer().get(worldKey, PersistentDataType.STRING);
                    if (page != null && worldName != null) {
                        // The stored world string was written with selectedWorld.toString(), so
                        // valueOf only reverses it while that string is the constant's name.
                        SelectedWorld selectedWorld = SelectedWorld.valueOf(worldName);
                        openWaystoneMenu(player, selectedWorld, page);
                    }
                    // A next or previous click always returns here, even if its page or world tag
                    // is missing.
                    return;
                }
            }
        }

        // Teleport icons carry the world name and the block coordinates as a three-int array in x,
        // y, z order.
        if (event.getView().getTitle().equals(wsNetTitle) && meta.getPersistentDataContainer().has(destKey, PersistentDataType.STRING)) {
            String worldName = meta.getPersistentDataContainer().get(destKey, PersistentDataType.STRING);
            int[] coords = meta.getPersistentDataContainer().get(coordsKey, PersistentDataType.INTEGER_ARRAY);
            if (worldName != null && coords != null) {
                // The target is the centre of the block's top face: a waystone at 10, 64, -5 sends
                // the player to 10.5, 65, -4.5.
                Location target = new Location(Bukkit.getWorld(worldName), coords[0] + 0.5, coords[1] + 1, coords[2] + 0.5);
                player.closeInventory();
                player.teleport(target);
                String tpMsg = plugin.getConfig().getString("messages.teleport", "Teleported!");
                player.sendMessage(tpMsg);
            }
        }
    }

    /**
     * Removes a registered waystone from the list and the database, then drops a tagged lodestone
     * item in its place; the world block itself is left for the caller to clear.
     */
    private void handleWaystoneBreak(Block block) {
        if (block.getType() != Material.LODESTONE) {
            return;
        }
        if (!isBlockLocationInList(block.getLocation())) {
            return;
        }
        Location loc = block.getLocation();
        // The membership check above makes sure this lookup finds an entry, so ws is not null
        // here.
        Waystone ws = getWaystone(loc);
        plugin.getLogger().info("Waystone '" + ws.getName() + "' at " + loc.getWorld().getName() + " " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + " was destroyed and removed from the network.");
        waystones.remove(ws);

        plugin.getDatabaseManager().deleteWaystone(ws);

        // The dropped item gets the same is_waystone tag that onBlockPlace checks, so it can be
        // placed again to start a new waystone.
        String customName = plugin.getConfig().getString("waystone-display-name", "\u00a7bWaystone");
        ItemStack waystoneItem = new ItemStack(Material.LODESTONE);
        ItemMeta meta = waystoneItem.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(customName);
            NamespacedKey key = new NamespacedKey(plugin, "is_waystone");
            meta.getPersistentDataContainer().set(key, PersistentDataType.BOOLEAN, true);
            waystoneItem.setItemMeta(meta);
        }
        block.getWorld().dropItemNaturally(loc, waystoneItem);
    }

    /**
     * Builds a confirmation dialog with a 32-character name field; only the Create button has a
     * callback, and Cancel just closes the dialog, leaving nothing placed or taken.
     */
    private void openWaystoneCreationDialog(Player player, Location loc) {
        final Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(Component.text("Create Waystone"))
                        .inputs(List.of(
                                DialogInput.text("waystone_name", Component.text("Waystone Name"))
                                        .width(300)
                                        .labelVisible(true)
                                        .initial("")
                                        .maxLength(32)
                                        .build()
                        ))
                        .build())
                .type(DialogType.confirmation(
                        ActionButton.builder(Component.text("Create"))
                                .action(DialogAction.customClick((response, audience) -> {
                                    // The callback captures loc from the cancelled place event and
                                    // may run long after it, so the world state is checked again
                                    // before anything is changed.
                                    if (audience instanceof final Player submittingPlayer) {
                                        final String waystoneName = response.getText("waystone_name");
                                        NamespacedKey key = new NamespacedKey(plugin, "is_waystone");
                                        // A block set at the spot while the dialog was open stays,
                                        // and nothing is taken or saved.
                                        if (!loc.getBlock().getType().isAir()) {
                                            return;
                                        }

                                        // Creative players place for free; everyone else must
                                        // still hold a tagged lodestone, since the place event was
                                        // cancelled and spent nothing.
                                        if (submittingPlayer.getGameMode() != GameMode.CREATIVE) {
                                            boolean consumed = false;
                                            for (ItemStack item : submittingPlayer.getInventory().getContents()) {
                                                if (item != null && item.getType() == Material.LODESTONE) {
                                                    ItemMeta meta = item.getItemMeta();
                                                    if (meta != null) {
                                                        Boolean isWaystone = meta.getPersistentDataContainer().get(key, PersistentDataType.BOOLEAN);
                                                        if (Boolean.TRUE.equals(isWaystone)) {
                                                            // Only one item from the first matching stack is
                                                            // taken; a stack of 1 drops to 0 and is emptied.
                                                            item.setAmount(item.getAmount() - 1);
                                                            consumed = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            // Without a tagged lodestone in the inventory the
                                            // dialog closes with no block, no waystone and no
                                            // message.
                                            if (!consumed) {
                                                return;
                                            }
                                        }

                                        // The block is set before the waystone is registered, so
                                        // break and interact checks see a lodestone at a listed
                                        // location.
                                        loc.getBlock().setType(Material.LODESTONE);
                                        // Each waystone gets a fresh random UUID; names are not
                                        // checked for uniqueness, so two waystones may share a
                                        // name.
                                        final Waystone waystone = new Waystone(UUID.randomUUID(), waystoneName, loc);
                                        waystones.add(waystone);
                                        // The in-memory list and the database are updated together
                                        // here, mirroring the removal in handleWaystoneBreak.
                                        plugin.getDatabaseManager().saveWaystone(waystone);

                                        String placedMsg = plugin.getConfig().getString("messages.placed", "You placed a Waystone!");
                                        player.sendMessage(placedMsg);
                                    }
                                }, ClickCallback.Options.builder()
                                        .uses(1)
                                        .build()))
                                .build(),
                        ActionButton.builder(Component.text("Cancel")).build()
                )));
        player.showDialog(dialog);
    }

    /**
     * Builds a one-row menu whose three icons each carry their own key, which onInventoryClick
     * uses to pick the world.
     */
    private void openWorldSelectorGUI(Player player) {
        String title = plugin.getConfig().getString("world-selector-title", "World Selector");
        Inventory worldSelectorGui = Bukkit.createInventory(null, 9, title);

        NamespacedKey overworldKey = new NamespacedKey(plugin, "overworld");
        ItemStack overworldSelector = new ItemStack(Material.GRASS_BLOCK);
        ItemMeta overworldMeta = overworldSelector.getItemMeta();
        overworldMeta.setDisplayName("\u00a7aOverworld");
        overworldMeta.getPersistentDataContainer().set(overworldKey, PersistentDataType.STRING, "overworld");
        overworldSelector.setItemMeta(overworldMeta);

        NamespacedKey netherKey = new NamespacedKey(plugin, "nether");
        ItemStack netherSelector = new ItemStack(Material.NETHERRACK);
        ItemMeta netherMeta = netherSelector.getItemMeta();
        netherMeta.setDisplayName("\u00a7cNether");
        netherMeta.getPersistentDataContainer().set(netherKey, PersistentDataType.STRING, "nether");
        netherSelector.setItemMeta(netherMeta);

        NamespacedKey endKey = new NamespacedKey(plugin, "end");
        ItemStack endSelector = new ItemStack(Material.END_STONE);
        ItemMeta endMeta = endSelector.getItemMeta();
        endMeta.setDisplayName("\u00a79End");
        endMeta.getPersistentDataContainer().set(endKey, PersistentDataType.STRING, "end");
        endSelector.setItemMeta(endMeta);

        // Slots 0, 4 and 8 spread the three icons across the row's left end, middle and right end.
        worldSelectorGui.setItem(0, overworldSelector);
        worldSelectorGui.setItem(4, netherSelector);
        worldSelectorGui.setItem(8, endSelector);

        player.openInventory(worldSelectorGui);
    }

    /**
     * Lists the waystones of one world, 27 per page, in the order they appear in the shared list.
     */
    private void openWaystoneMenu(Player player, SelectedWorld selectedWorld, int page) {
        String title = plugin.getConfig().getString("gui-title", "Waystone Network");
        // Thirty-six slots give three rows of teleport icons (slots 0 to 26) and a bottom row for
        // previous (27), back (31) and next (35).
        Inventory gui = Bukkit.createInventory(null, 36, title);
        int waystonesPerPage = 27;

        // Waystones are matched by comparing the world's name with selectedWorld.toString(), so
        // worlds named otherwise never appear.
        List<Waystone> worldWaystones = new ArrayList<>();
        for (Waystone waystone : waystones) {
            Location loc = waystone.getLocation();
            if (!loc.getWorld().getName().equals(selectedWorld.toString())) {
                continue;
            }
            worldWaystones.add(waystone);
        }

        // Page numbers start at 0: with 60 waystones, page 2 runs from index 54 to 60 and fills
        // slots 0 to 5.
        int start = page * waystonesPerPage;
        // A page past the end gives start greater than end, so the loop adds no icons and only the
        // navigation buttons are shown.
        int end = Math.min(start + waystonesPerPage, worldWaystones.size());
        int slot = 0;
        for (int i = start; i < end; i++) {
            Waystone waystone = worldWaystones.get(i);
            Location loc = waystone.getLocation();
            ItemStack teleporter = new ItemStack(Material.COMPASS);
            ItemMeta teleporterMeta = teleporter.getItemMeta();
            if (teleporterMeta != null) {
                teleporterMeta.setDisplayName("\u00a7b" + waystone.getName() + " at: " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
                NamespacedKey destKey = new NamespacedKey(plugin, "dest_world");
                teleporterMeta.getPersistentDataContainer().set(destKey, PersistentDataType.STRING, loc.getWorld().getName());
                NamespacedKey coordsKey = new NamespacedKey(plugin, "dest_coords");
                teleporterMeta.getPersistentDataContainer().set(coordsKey, PersistentDataType.INTEGER_ARRAY, new int[]{loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()});
                teleporter.setItemMeta(teleporterMeta);
            }
            gui.setItem(slot++, teleporter);
        }

        // The previous button stores the page number to open, page - 1, rather than the current
        // page.
        if (page > 0) {
            ItemStack previous = new ItemStack(Material.ARROW);
            ItemMeta previousMeta = previous.getItemMeta();
            if (previousMeta != null) {
                previousMeta.setDisplayName("\u00a7ePrevious Page");
                NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
                NamespacedKey pageKey = new NamespacedKey(plugin, "waystone_gui_page");
                NamespacedKey worldKey = new NamespacedKey(plugin, "waystone_gui_world");
                previousMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "previous");
                previousMeta.getPersistentDataContainer().set(pageKey, PersistentDataType.INTEGER, page - 1);
                previousMeta.getPersistentDataContainer().set(worldKey, PersistentDataType.STRING, selectedWorld.toString());
                previous.setItemMeta(previousMeta);
            }
            gui.setItem(27, previous);
        }

        // The next button appears only when more entries follow: with exactly 27 waystones, page 0
        // ends at 27, equal to the size, so no next button is added.
        if (end < worldWaystones.size()) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            if (nextMeta != null) {
                nextMeta.setDisplayName("\u00a7eNext Page");
                NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
                NamespacedKey pageKey = new NamespacedKey(plugin, "waystone_gui_page");
                NamespacedKey worldKey = new NamespacedKey(plugin, "waystone_gui_world");
                nextMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "next");
                nextMeta.getPersistentDataContainer().set(pageKey, PersistentDataType.INTEGER, page + 1);
                nextMeta.getPersistentDataContainer().set(worldKey, PersistentDataType.STRING, selectedWorld.toString());
                next.setItemMeta(nextMeta);
            }
            gui.setItem(35, next);
        }

        ItemStack back = new ItemStack(Material.ENDER_EYE);
        ItemMeta backMeta = back.getItemMeta();
        if (backMeta != null) {
            backMeta.setDisplayName("\u00a7eBack to World Selector");
            NamespacedKey actionKey = new NamespacedKey(plugin, "waystone_gui_action");
            backMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "back");
            back.setItemMeta(backMeta);
        }
        // The back button is placed on every page, so the player can always return to the world
        // selector.
        gui.setItem(31, back);

        player.openInventory(gui);
    }

    /**
     * Builds a list of every waystone's location and tests it with Location equality, which
     * compares the world and exact coordinates; a block location therefore matches only a waystone
     * stored at that same block-aligned position.
     */
    private boolean isBlockLocationInList(Location loc) {
        List<Location> wsLocations = new ArrayList<>();
        for (Waystone ws : waystones) {
            wsLocations.add(ws.getLocation());
        }
        // An empty waystone list gives false, so no lodestone counts as a waystone until one has
        // been added.
        return wsLocations.contains(loc);
    }

    /**
     * Returns the first waystone at exactly this location, or null when none matches; the callers
     * here check membership first, so they never receive null.
     */
    private Waystone getWaystone(Location loc) {
        for (Waystone ws : waystones) {
            if (ws.getLocation().equals(loc)) {
                return ws;
            }
        }
        return null;
    }
}
