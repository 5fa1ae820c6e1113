/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.event.player;

import com.google.gson.JsonElement;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A Spigot dialog button with a custom click action was pressed; the data holds the inputs.
 */
public class PlayerCustomClickEvent extends Event {
    private final Player player;
    private final NamespacedKey id;
    private final JsonElement data;

    public PlayerCustomClickEvent(Player player, NamespacedKey id, JsonElement data) {
        this.player = player;
        this.id = id;
        this.data = data;
    }

    public Player getPlayer() {
        return player;
    }

    public NamespacedKey getId() {
        return id;
    }

    public JsonElement getData() {
        return data;
    }
}
