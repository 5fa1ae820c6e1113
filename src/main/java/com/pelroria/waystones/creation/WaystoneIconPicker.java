/*
 * Shows a 54-slot chest listing every WaystoneIcon and passes the clicked icon to a callback. Each
 * opened inventory is held by its own PickerInventory, which carries the callback. The click
 * listener recognizes picker views by their holder, so it needs no shared state. The number of
 * icons must not exceed the 54 slots.
 */
package com.pelroria.waystones.creation;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.models.WaystoneIcon;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class WaystoneIconPicker implements Listener {
    private static final WaystoneIcon[] ICONS = WaystoneIcon.values();
    private static final int INVENTORY_SIZE = 54;

    private final Waystones plugin;

    WaystoneIconPicker(Waystones plugin) {
        this.plugin = plugin;
    }

    Inventory open(Player player, Consumer<WaystoneIcon> onSelect) {
        PickerInventory holder = new PickerInventory(onSelect);
        Inventory inventory = holder.getInventory();
        player.openInventory(inventory);
        return inventory;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory inventory = event.getView().getTopInventory();
        if (!(inventory.getHolder() instanceof PickerInventory picker)) {
            return;
        }

        // Every click is cancelled while a picker is the top inventory, including clicks in the
        // player's own inventory below it, so no item can be moved in or out.
        event.setCancelled(true);

        int slot = event.getRawSlot();
        // Raw slots 0 to 53 are the chest. A click selects only in a slot that holds an icon and
        // only with a plain left or right click.
        if (slot < 0 || slot >= ICONS.length
                || (event.getClick() != ClickType.LEFT && event.getClick() != ClickType.RIGHT)) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // The selection runs on the next tick rather than inside the click event. The re-check
        // means a second click queued before the close finds the picker gone and does nothing.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline() || player.getOpenInventory().getTopInventory().getHolder() != picker) {
                return;
            }
            player.closeInventory();
            picker.onSelect.accept(ICONS[slot]);
        });
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are cancelled too, because they are not handled as clicks.
        if (event.getView().getTopInventory().getHolder() instanceof PickerInventory) {
            event.setCancelled(true);
        }
    }

    private static final class PickerInventory implements InventoryHolder {
        private final Consumer<WaystoneIcon> onSelect;
        private final Inventory inventory;

        private PickerInventory(Consumer<WaystoneIcon> onSelect) {
            this.onSelect = onSelect;
            this.inventory = Bukkit.createInventory(this, INVENTORY_SIZE, "Choose Waystone Icon");

            for (int slot = 0; slot < ICONS.length; slot++) {
                inventory.setItem(slot, new ItemStack(ICONS[slot].getMaterial()));
            }
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
