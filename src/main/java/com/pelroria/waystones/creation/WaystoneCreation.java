/*
 * Turns a chosen block location into a saved lodestone waystone. openWaystoneCreationDialog
 * records a pending placement for the player and shows a dialog through an adapter picked for the
 * server type. chooseIcon checks the submitted text and opens an icon picker, and the picker's
 * callback places the block, saves the waystone and consumes one waystone item. Pending placements
 * live in a map keyed by player UUID that is only touched on the main thread. Each entry is
 * compared by identity, so a stale timer or callback cannot act on a newer placement.
 */
package com.pelroria.waystones.creation;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.models.Waystone;
import com.pelroria.waystones.models.WaystoneIcon;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class WaystoneCreation {
    public static final String INPUT_NAME = "waystone_name";
    public static final String INPUT_DESCRIPTION = "waystone_description";

    /**
     * 20 ticks per second times 60 seconds times 5 gives 6000 ticks, which is five minutes at the
     * normal tick rate.
     */
    private static final long PENDING_TIMEOUT_TICKS = 20L * 60 * 5;

    private final Waystones plugin;
    private final NamespacedKey isWaystoneKey;
    /**
     * Holds at most one placement per player. Opening a new dialog replaces the old entry, which
     * turns the old entry's timer and callback into no-ops.
     */
    private final Map<UUID, PendingPlacement> pendingPlacements = new HashMap<>();
    private final WaystoneDialogAdapter dialogAdapter;
    private final WaystoneIconPicker iconPicker;

    public WaystoneCreation(Waystones plugin) {
        this.plugin = plugin;
        this.isWaystoneKey = new NamespacedKey(plugin, "is_waystone");
        this.iconPicker = new WaystoneIconPicker(plugin);
        this.dialogAdapter = createAdapter();
        this.dialogAdapter.registerHandlers(plugin);
        Bukkit.getPluginManager().registerEvents(iconPicker, plugin);

        plugin.getLogger().info("Waystone creation UI: " + dialogAdapter.getClass().getSimpleName());
    }

    public Waystones getPlugin() {
        return plugin;
    }

    public void openWaystoneCreationDialog(Player player, Location loc) {
        if (loc.getWorld() == null) {
            player.sendMessage("Cannot create a Waystone in an unknown world.");
            return;
        }
        UUID playerId = player.getUniqueId();
        PendingPlacement pending = new PendingPlacement(loc.clone());
        pendingPlacements.put(playerId, pending);

        try {
            dialogAdapter.open(player);
            // The timer captures this exact pending object. If the player reopens the dialog
            // within five minutes, the first timer finds a different entry and does nothing.
            Bukkit.getScheduler().runTaskLater(
                    plugin,
                    () -> expirePlacement(playerId, pending),
                    PENDING_TIMEOUT_TICKS);
        } catch (RuntimeException | LinkageError ex) {
            // Opening can throw a linkage error when the adapter touches server API that is
            // missing, so the entry is dropped and nothing lingers.
            pendingPlacements.remove(playerId);
            plugin.getLogger().log(Level.SEVERE, "Unable to open the Waystone creation dialog", ex);
            player.sendMessage("Unable to open the Waystone dialog.");
        }
    }

    public void chooseIcon(Player player, String submittedName, String submittedDescription) {
        UUID playerId = player.getUniqueId();
        // When called from another thread, the work is moved to the main thread so all map access
        // stays on one thread.
        runOnMainThread(() -> {
            PendingPlacement pending = pendingPlacements.get(playerId);
            Player onlinePlayer = Bukkit.getPlayer(playerId);
            // A missing entry, an offline player, or a second submission after the picker is
            // already open is ignored.
            if (pending == null || pending.pickerInventory != null || onlinePlayer == null
                    || !onlinePlayer.isOnline()) {
                return;
            }
            // The entry is removed before validation, so any invalid input ends the placement and
            // the player must place again.
            pendingPlacements.remove(playerId);

            if (submittedName == null) {
                onlinePlayer.sendMessage("Invalid Waystone name. Please try again.");
                return;
            }

            // Lengths are checked after trimming. For example, "  Spawn  " becomes "Spawn" and
            // passes, while a name of only spaces becomes empty and is rejected.
            String name = submittedName.trim();
            if (name.isEmpty() || name.length() > 32) {
                onlinePlayer.sendMessage("Waystone names must contain 1-32 characters.");
                return;
            }

            if (submittedDescription == null) {
                onlinePlayer.sendMessage("Invalid Waystone description. Please try again.");
                return;
            }

            String desc = submittedDescription.trim();
            if (desc.length() > 128) {
                onlinePlayer.sendMessage("Waystone descriptions must contain 0-128 characters.");
                return;
            }

            // The callback uses remove(key, value), so it creates the waystone only while this
            // same placement is still pending, not after expiry or cancellation.
            pending.pickerInventory = iconPicker.open(
                    onlinePlayer,
                    icon -> {
                        if (pendingPlacements.remove(playerId, pending)) {
                            createWaystone(onlinePlayer, pending.location, name, icon, desc);
                        }
                    });
            // Putting the entry back, now holding its picker inventory, lets the expiry timer
            // close the picker and makes repeat submissions be ignored.
            pendingPlacements.put(playerId, pending);

        });
    }

    private void expirePlacement(UUID playerId, PendingPlacement pending) {
        if (!pendingPlacements.remove(playerId, pending)) {
            return;
        }

        Player player = Bukkit.getPlayer(playerId);
        if (player != null && player.isOnline()) {
            // Without a picker, the dialog is still showing and gets closed. With a picker, the
            // inventory is closed only if it is still on screen; otherwise the player already left
            // it and gets no message.
            if (pending.pickerInventory == null) {
                dialogAdapter.close(player);
            } else if (player.getOpenInventory().getTopInventory().equals(pending.pickerInventory)) {
                player.closeInventory();
            } else {
                return;
            }

            player.sendMessage("Waystone placement expired. Please try again.");
        }
    }

    public void cancel(Player player) {
        UUID playerId = player.getUniqueId();
        runOnMainThread(() -> pendingPlacements.remove(playerId));
    }

    public void clearPendingPlacement(UUID playerId) {
        runOnMainThread(() -> pendingPlacements.remove(playerId));
    }

    private void runOnMainThread(Runnable action) {
        if (Bukkit.isPrimaryThread()) {
            action.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, action);
        }
    }

    private WaystoneDialogAdapter createAdapter() {
        boolean paper;
        try {
            // The adapter class is loaded by name, so the class written against the other server
            // API is never linked. Referencing it directly would fail with linkage errors when
            // that API is missing.
            Class.forName("io.papermc.paper.dialog.Dialog", false, getClass().getClassLoader());
            paper = true;
        } catch (ClassNotFoundException ex) {
            paper = false;
        }

        String className = "com.pelroria.waystones.creation."
                + (paper ? "PaperDialogAdapter" : "SpigotDialogAdapter");
        try {
            Class<? extends WaystoneDialogAdapter> adapterClass = Class.forName(className, true, getClass().getClassLoader())
                    .asSubclass(WaystoneDialogAdapter.class);
            Constructor<? extends WaystoneDialogAdapter> constructor = adapterClass.getConstructor(WaystoneCreation.class);
            return constructor.newInstance(this);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException | LinkageError ex) {
            throw new IllegalStateException(
                    "Cannot initialize " + className + " on this server. Check the compatible server API and plugin JAR", ex);
        }
    }

    private void createWaystone(Player player, Location location, String name, WaystoneIcon icon, String description) {
        if (!player.isOnline() || location.getWorld() == null) {
            return;
        }

        Block block = location.getBlock();
        // The block is checked again because up to five minutes may pass between the dialog and
        // the icon choice.
        if (!block.getType().isAir()) {
            player.sendMessage("The Waystone placement location is no longer empty.");
            return;
        }

        int itemSlot = -1;
        // Creative players place without using up an item; everyone else needs a marked waystone
        // item at the moment of placement.
        if (player.getGameMode() != GameMode.CREATIVE) {
            itemSlot = findCustomWaystoneSlot(player);
            if (itemSlot < 0) {
                player.sendMessage("You need a Waystone item to place this block.");
                return;
            }
        }

        BlockState previous = block.getState();
        Waystone waystone = new Waystone(UUID.randomUUID(), name, location.clone(), icon, description);
        try {
            block.setType(Material.LODESTONE);
            plugin.waystones.add(waystone);
            plugin.getDatabaseManager().saveWaystone(waystone);
        } catch (RuntimeException ex) {
            plugin.waystones.remove(waystone);
            // update(true, false) forces the old block state back without applying physics. No
            // item has been taken yet at this point.
            previous.update(true, false);
            plugin.getLogger().log(Level.SEVERE, "Could not save a new Waystone", ex);
            player.sendMessage("Unable to save your Waystone. No item was consumed.");
            return;
        }

        if (itemSlot >= 0) {
            ItemStack item = player.getInventory().getItem(itemSlot);
            if (item != null) {
                // The slot is read again when the item is consumed. A stack of 1 empties the slot,
                // and a stack of 3 becomes 2.
                if (item.getAmount() <= 1) {
                    player.getInventory().setItem(itemSlot, null);
                } else {
                    item.setAmount(item.getAmount() - 1);
                    player.getInventory().setItem(itemSlot, item);
                }
            }
        }
        player.sendMessage(plugin.getConfig().getString("messages.placed", "You placed a Waystone!"));
    }

    private int findCustomWaystoneSlot(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            // Only lodestones whose persistent data has is_waystone set to true count, so plain
            // lodestones are skipped. The first match in inventory order is used.
            if (item == null || item.getType() != Material.LODESTONE) {
                continue;
            }

            ItemMeta meta = item.getItemMeta();
            if (meta != null && Boolean.TRUE.equals(meta.getPersistentDataContainer()
                    .get(isWaystoneKey, PersistentDataType.BOOLEAN))) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * pickerInventory stays null while the dialog is showing and is set once the icon picker
     * opens.
     */
    private static final class PendingPlacement {
        private final Location location;
        private Inventory pickerInventory;

        private PendingPlacement(Location location) {
            this.location = location;
        }
    }
}
