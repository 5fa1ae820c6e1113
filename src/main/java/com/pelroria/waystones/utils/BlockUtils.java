/*
 * Looks up waystones by exact Location in the plugin's shared waystones collection, as a yes or no
 * test or by returning the first match.
 */
package com.pelroria.waystones.utils;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.models.Waystone;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class BlockUtils {
    private final Waystones plugin;

    public BlockUtils(Waystones plugin) {
        this.plugin = plugin;
    }

    /**
     * Location equality compares world, coordinates, yaw and pitch, so the block location must
     * match the stored one exactly.
     */
    public boolean isBlockLocationInList(Location loc) {
        List<Location> wsLocations = new ArrayList<>();

        for (Waystone ws : plugin.waystones) {
            wsLocations.add(ws.getLocation());
        }

        return wsLocations.contains(loc);
    }

    public Waystone getWaystone(Location loc) {
        for (Waystone ws : plugin.waystones) {
            if (ws.getLocation().equals(loc)) {
                return ws;
            }
        }
        // No match yields null.
        return null;
    }
}
