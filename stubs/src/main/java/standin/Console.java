/* Stand-in server (Paper/Spigot cannot be had here): the entry point and the console commands that act as players. */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

final class Console {
    private final StandinServer server;

    private Console(StandinServer server) {
        this.server = server;
    }

    /**
     * java -jar <stand-in jar> [--spigot], in the server folder; reads commands until "stop" or end of input.
     */
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandinServer server = new StandinServer(List.of(args).contains("--spigot"), out);
        server.start();
        Console console = new Console(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            console.run(line);
        }
        server.stop();
        System.exit(0);
    }

    /**
     * Words split on spaces; double quotes keep spaces and are dropped.
     */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean started = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                started = true;
            } else if (c == ' ' && !quoted) {
                if (started) {
                    words.add(word.toString());
                }
                word.setLength(0);
                started = false;
            } else {
                word.append(c);
                started = true;
            }
        }
        if (started) {
            words.add(word.toString());
        }
        return words;
    }

    void run(String line) {
        List<String> words = split(line.strip());
        if (words.isEmpty()) {
            return;
        }
        try {
            command(words);
        } catch (RuntimeException ex) {
            server.logger.warning("Could not run \"" + line + "\": " + ex);
        }
    }

    private void command(List<String> words) {
        switch (words.get(0)) {
            case "join" -> join(words.get(1));
            case "quit" -> quit(player(words.get(1)));
            case "gamemode" -> player(words.get(2)).setGameMode(GameMode.valueOf(words.get(1).toUpperCase(Locale.ROOT)));
            case "give" -> player(words.get(1)).give(new ItemStack(Material.valueOf(words.get(2)),
                    words.size() > 3 ? Integer.parseInt(words.get(3)) : 1));
            case "craft" -> craft(player(words.get(1)));
            case "place" -> place(player(words.get(1)), Integer.parseInt(words.get(2)), block(words, 3));
            case "break" -> breakBlock(player(words.get(1)), block(words, 2));
            case "explode" -> explode(block(words, 1), Double.parseDouble(words.get(5)),
                    words.size() > 6 && words.get(6).equals("block"));
            case "rightclick" -> server.events.call(
                    new PlayerInteractEvent(player(words.get(1)), Action.RIGHT_CLICK_BLOCK, block(words, 2)));
            case "click" -> click(player(words.get(1)), Integer.parseInt(words.get(2)),
                    words.size() > 3 ? words.get(3) : "left");
            case "dialog" -> dialog(player(words.get(1)), Integer.parseInt(words.get(2)), words.subList(3, words.size()));
            case "pickup" -> pickup(player(words.get(1)));
            case "inventory" -> {
                StandinPlayer player = player(words.get(1));
                server.print("[" + player.name + "'s inventory]");
                player.inventory.print(server.out);
            }
            case "clear" -> {
                StandinPlayer player = player(words.get(1));
                Arrays.fill(player.inventory.items, null);
                server.print("[" + player.name + "'s inventory is cleared]");
            }
            case "block" -> {
                Block block = block(words, 1);
                server.print("[" + String.join(" ", words.subList(1, 5)) + " is " + block.getType() + "]");
            }
            case "tick" -> server.scheduler.tick(words.size() > 1 ? Integer.parseInt(words.get(1)) : 1);
            case "datapack", "minecraft:datapack" -> server.packs.command(words);
            case "reload" -> server.reloadData();
            default -> server.logger.warning("Unknown command: " + words.get(0));
        }
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = server.players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /**
     * WORLD X Y Z from the given word on.
     */
    private StandinBlock block(List<String> words, int from) {
        StandinWorld world = server.worlds.get(words.get(from));
        if (world == null) {
            throw new IllegalArgumentException("No world " + words.get(from));
        }
        return new StandinBlock(world, Integer.parseInt(words.get(from + 1)), Integer.parseInt(words.get(from + 2)),
                Integer.parseInt(words.get(from + 3)));
    }

    private void join(String name) {
        if (server.players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is already online");
        }
        // Each player starts at 0.5, 64, 0.5 in the world named by server.level, not at the world
        // spawn or a saved position as on a server.
        Location spawn = new Location(server.worlds.get(server.level), 0.5, 64, 0.5);
        server.players.put(name, new StandinPlayer(server, name, spawn));
        server.logger.info(name + " joined the game");
    }

    private void quit(StandinPlayer player) {
        server.events.call(new PlayerQuitEvent(player));
        player.quit();
        server.players.remove(player.name);
        server.logger.info(player.name + " left the game");
    }

    /**
     * The first shaped recipe whose ingredients the player holds.
     */
    private void craft(StandinPlayer player) {
        Map<Material, Integer> held = new EnumMap<>(Material.class);
        for (ItemStack item : player.inventory.items) {
            if (item != null) {
                held.merge(item.getType(), item.getAmount(), Integer::sum);
            }
        }
        for (Recipe recipe : server.recipes()) {
            if (!(recipe instanceof ShapedRecipe shaped)) {
                continue;
            }
            Map<Material, Integer> needed = new HashMap<>();
            for (String row : shaped.getShape()) {
                for (char symbol : row.toCharArray()) {
                    Material material = shaped.getIngredientMap().get(symbol);
                    if (material != null) {
                        needed.merge(material, 1, Integer::sum);
                    }
                }
            }
            // Only counts are compared, so the held items match in any arrangement, unlike a
            // server, which matches the shape as laid out in a crafting grid.
            if (needed.entrySet().stream().anyMatch(need -> held.getOrDefault(need.getKey(), 0) < need.getValue())) {
                continue;
            }
            if (server.events.call(new CraftItemEvent(shaped, player)).isCancelled()) {
                return;
            }
            needed.forEach((material, count) -> take(player, material, count));
            player.give(shaped.getResult());
            return;
        }
        server.print("[" + player.name + " holds the ingredients of no recipe]");
    }

    private static void take(StandinPlayer player, Material material, int count) {
        ItemStack[] items = player.inventory.items;
        for (int slot = 0; slot < items.length && count > 0; slot++) {
            if (items[slot] != null && items[slot].getType() == material) {
                int taken = Math.min(count, items[slot].getAmount());
                count -= taken;
                items[slot].setAmount(items[slot].getAmount() - taken);
                if (items[slot].getAmount() == 0) {
                    items[slot] = null;
                }
            }
        }
    }

    private void place(StandinPlayer player, int slot, StandinBlock block) {
        ItemStack item = player.inventory.getItem(slot);
        if (item == null) {
            throw new IllegalArgumentException(player.name + " holds nothing in slot " + slot);
        }
        if (server.events.call(new BlockPlaceEvent(block, item, player)).isCancelled()) {
            return;
        }
        block.setType(item.getType());
        // One item is used up in every game mode, where a server leaves the stack whole for a
        // player in creative mode.
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() == 0) {
            player.inventory.setItem(slot, null);
        }
    }

    private void breakBlock(StandinPlayer player, StandinBlock block) {
        BlockBreakEvent event = server.events.call(new BlockBreakEvent(block, player));
        if (!event.isCancelled()) {
            destroy(block, event.isDropItems());
        }
    }

    private void explode(StandinBlock centre, double radius, boolean blockExplosion) {
        List<Block> blocks = new ArrayList<>(centre.world().blocksWithin(centre, radius));
        Event event = blockExplosion ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks);
        if (!server.events.call(event).isCancelled()) {
            // Every block in the radius is destroyed and dropped, without the blast resistance or
            // drop chance that a server's explosion applies.
            blocks.forEach(block -> destroy(block, true));
        }
    }

    private static void destroy(Block block, boolean drop) {
        Material type = block.getType();
        block.setType(Material.AIR);
        // The drop is one item of the block's own type, not what the game's loot tables give, such
        // as cobblestone for stone.
        if (drop && !type.isAir()) {
            block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type));
        }
    }

    /**
     * Raw slots past the top inventory hold nothing here; no item is moved.
     */
    private void click(StandinPlayer player, int rawSlot, String click) {
        StandinInventory top = (StandinInventory) player.getOpenInventory();
        ItemStack current = rawSlot >= 0 && rawSlot < top.items.length ? top.getItem(rawSlot) : null;
        server.events.call(new InventoryClickEvent(top, player, rawSlot,
                ClickType.valueOf(click.toUpperCase(Locale.ROOT)), current));
    }

    private void dialog(StandinPlayer player, int button, List<String> inputs) {
        Map<String, String> typed = new HashMap<>();
        for (String input : inputs) {
            int equals = input.indexOf('=');
            typed.put(input.substring(0, equals), input.substring(equals + 1));
        }
        player.press(button, typed);
    }

    private void pickup(StandinPlayer player) {
        StandinWorld world = (StandinWorld) player.getLocation().getWorld();
        List<StandinWorld.Drop> drops = List.copyOf(world.drops);
        world.drops.clear();
        // Every drop in the world goes to the player however far away it lies, where a server
        // picks up only items near the player.
        drops.forEach(drop -> player.give(drop.item()));
    }
}
