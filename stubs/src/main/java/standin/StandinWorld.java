/* Stand-in server (Paper/Spigot cannot be had here): a world is its non-air blocks and dropped items. */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

final class StandinWorld implements World {
    private record Position(int x, int y, int z) {
    }

    record Drop(Location location, ItemStack item) {
    }

    private final StandinServer server;
    private final String name;
    private final Path blocksFile;
    private final Map<Position, Material> blocks = new LinkedHashMap<>();
    final List<Drop> drops = new ArrayList<>();

    /**
     * Loads the blocks saved in the world folder's blocks.txt, one "X Y Z MATERIAL" a line.
     */
    StandinWorld(StandinServer server, String name) throws IOException {
        this.server = server;
        this.name = name;
        Path folder = Path.of(name);
        Files.createDirectories(folder);
        blocksFile = folder.resolve("blocks.txt");
        if (Files.isRegularFile(blocksFile)) {
            for (String line : Files.readAllLines(blocksFile)) {
                String[] words = line.split(" ");
                blocks.put(new Position(Integer.parseInt(words[0]), Integer.parseInt(words[1]),
                        Integer.parseInt(words[2])), Material.valueOf(words[3]));
            }
        }
    }

    void save() throws IOException {
        List<String> lines = new ArrayList<>();
        blocks.forEach((at, type) -> lines.add(at.x() + " " + at.y() + " " + at.z() + " " + type));
        Files.write(blocksFile, lines);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandinBlock(this, x, y, z);
    }

    Material type(int x, int y, int z) {
        return blocks.getOrDefault(new Position(x, y, z), Material.AIR);
    }

    void type(int x, int y, int z, Material type) {
        if (type.isAir()) {
            blocks.remove(new Position(x, y, z));
        } else {
            blocks.put(new Position(x, y, z), type);
        }
    }

    /**
     * The non-air blocks whose distance from the centre block is at most the radius.
     */
    List<Block> blocksWithin(Block centre, double radius) {
        Location at = centre.getLocation();
        List<Block> within = new ArrayList<>();
        for (Position position : blocks.keySet()) {
            Location location = new Location(this, position.x(), position.y(), position.z());
            if (location.distance(at) <= radius) {
                within.add(location.getBlock());
            }
        }
        return within;
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        // The item lands at exactly the given location and no Item entity is returned, where a
        // server offsets a natural drop randomly and returns the Item.
        drops.add(new Drop(location.clone(), item.clone()));
        server.print("[drops " + StandinInventory.describe(item) + " at " + name + " "
                + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ() + "]");
    }
}
