/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    Location getLocation();

    World getWorld();

    BlockState getState();
}
