/* Stand-in server (Paper/Spigot cannot be had here): a player acted by console commands. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Opening or closing an inventory, teleporting and awarding criteria only print a line here, and
 * none of them fires the InventoryOpenEvent, InventoryCloseEvent, PlayerTeleportEvent or
 * advancement events that a server fires for them.
 */
final class StandinPlayer implements Player {
    private final StandinServer server;
    final String name;
    private final UUID id;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;
    private boolean online = true;
    final StandinInventory inventory;
    /**
     * The view a player has with nothing else open.
     */
    private final StandinInventory crafting = new StandinInventory(null, 5, "Crafting");
    private StandinInventory open;
    private ShownDialog dialog;
    private final Map<NamespacedKey, Set<String>> awarded = new HashMap<>();

    /**
     * The id comes from the name, as on a server in offline mode.
     */
    StandinPlayer(StandinServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        // Thirty-six slots, without the armour and off-hand slots that a server's player inventory
        // has, which make 41 there.
        this.inventory = new StandinInventory(null, 36, name);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void quit() {
        online = false;
        open = null;
        dialog = null;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    void give(ItemStack item) {
        int slot = inventory.firstEmpty();
        if (slot < 0) {
            server.print("[" + name + " has no free slot for " + StandinInventory.describe(item) + "]");
            return;
        }
        inventory.setItem(slot, item);
        server.print("[" + name + " gets " + StandinInventory.describe(item) + "]");
    }

    @Override
    public InventoryView getOpenInventory() {
        return open != null ? open : crafting;
    }

    @Override
    public void openInventory(Inventory inventory) {
        open = (StandinInventory) inventory;
        server.print("[" + name + " opens \"" + open.getTitle() + "\", " + open.items.length + " slots]");
        open.print(server.out);
    }

    @Override
    public void closeInventory() {
        if (open != null) {
            server.print("[" + name + " closes \"" + open.getTitle() + "\"]");
            open = null;
        }
    }

    @Override
    public void teleport(Location location) {
        this.location = location.clone();
        server.print("[" + name + " teleports to " + location.getWorld().getName() + " "
                + location.getX() + " " + location.getY() + " " + location.getZ() + "]");
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /**
     * An advancement is made once all its criteria are awarded.
     */
    @Override
    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        Set<String> done = awarded.computeIfAbsent(advancement.getKey(), key -> new HashSet<>());
        return new AdvancementProgress() {
            @Override
            public boolean isDone() {
                return done.containsAll(advancement.getCriteria());
            }

            @Override
            public boolean awardCriteria(String criterion) {
                if (!advancement.getCriteria().contains(criterion) || !done.add(criterion)) {
                    return false;
                }
                server.print("[" + name + " gets criterion " + criterion + " of " + advancement.getKey() + "]");
                if (isDone()) {
                    server.print("[" + name + " has made the advancement " + advancement.getKey() + "]");
                }
                return true;
            }
        };
    }

    @Override
    public void showDialog(DialogLike dialog) {
        // A DialogLike that is not a Paper Dialog throws ClassCastException here, where Adventure
        // takes any DialogLike.
        show(ShownDialog.of((io.papermc.paper.dialog.Dialog) dialog, this));
    }

    @Override
    public void showDialog(net.md_5.bungee.api.dialog.Dialog dialog) {
        show(ShownDialog.of(dialog, this, server.events));
    }

    private void show(ShownDialog shown) {
        dialog = shown;
        shown.print(server.out, name);
    }

    @Override
    public void closeDialog() {
        if (dialog != null) {
            dialog = null;
            server.print("[" + name + "'s dialog closes]");
        }
    }

    @Override
    public void clearDialog() {
        closeDialog();
    }

    /**
     * Inputs not typed keep their initial value; the dialog closes after the button has acted.
     */
    void press(int number, Map<String, String> typed) {
        ShownDialog shown = dialog;
        if (shown == null || number < 1 || number > shown.buttons().size()) {
            server.print("[" + name + " sees no dialog button " + number + "]");
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        shown.inputs().forEach(input -> values.put(input.key(), typed.getOrDefault(input.key(), input.initial())));
        shown.buttons().get(number - 1).press().accept(values);
        if (dialog == shown) {
            closeDialog();
        }
    }
}
