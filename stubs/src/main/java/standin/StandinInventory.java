/* Stand-in server (Paper/Spigot cannot be had here): an inventory, also the view of it a player has open. */
package standin;

import java.io.PrintStream;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class StandinInventory implements Inventory, InventoryView {
    private final InventoryHolder holder;
    private final String title;
    final ItemStack[] items;

    StandinInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    /**
     * "MATERIAL xN", then "NAME" when the item has one and " | lore" for each lore line.
     */
    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (meta.getDisplayName() != null) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        meta.getLore().forEach(line -> text.append(" | ").append(line));
        return text.toString();
    }

    void print(PrintStream out) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                out.println("  " + slot + ": " + describe(items[slot]));
            }
        }
    }

    int firstEmpty() {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /**
     * A new array holding the inventory's own stacks.
     */
    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Inventory getTopInventory() {
        return this;
    }
}
