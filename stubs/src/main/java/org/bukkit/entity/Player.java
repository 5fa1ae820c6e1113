/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.dialog.Dialog;

import org.bukkit.Location;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;

/**
 * As an adventure Audience a player also shows and closes Paper dialogs.
 */
public interface Player extends HumanEntity, Audience {
    void sendMessage(String message);

    UUID getUniqueId();

    boolean isOnline();

    void teleport(Location location);

    Location getLocation();

    AdvancementProgress getAdvancementProgress(Advancement advancement);

    void showDialog(Dialog dialog);

    void clearDialog();
}
