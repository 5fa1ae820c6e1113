/* Stand-in server (Paper/Spigot cannot be had here): a block is a position in a world. */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {
    @Override
    public Material getType() {
        return world.type(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.type(x, y, z, type);
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public World getWorld() {
        return world;
    }

    /**
     * The type now, put back by update.
     */
    @Override
    public BlockState getState() {
        Material saved = getType();
        return (force, applyPhysics) -> {
            setType(saved);
            return true;
        };
    }
}
