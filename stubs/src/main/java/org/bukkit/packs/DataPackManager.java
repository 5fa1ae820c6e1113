/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.packs;

import java.util.Collection;

import org.bukkit.World;

public interface DataPackManager {
    Collection<DataPack> getEnabledDataPacks(World world);

    Collection<DataPack> getDisabledDataPacks(World world);
}
