/*
 * One waystone of the network: its id, its name, the block location of its lodestone, the icon
 * it shows in the menus and its description. The id is the key it is stored under.
 */
package com.pelroria.waystones.models;

import java.util.UUID;

import org.bukkit.Location;

public class Waystone {
    private final UUID id;
    private final String name;
    private final Location location;
    private final WaystoneIcon icon;
    private final String description;

    public Waystone(UUID id, String name, Location location) {
        this(id, name, location, WaystoneIcon.COMPASS, "");
    }

    public Waystone(UUID id, String name, Location location, WaystoneIcon icon, String description) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.icon = icon;
        this.description = description;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public WaystoneIcon getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
