/*
 * Awards criteria of waystones-namespace advancements for crafting and teleport events. Each
 * public method builds a fixed key and looks up the player's progress through
 * getAdvancementProgress. It returns quietly when that advancement is not registered, then applies
 * its own condition before awarding one named criterion. The methods share no state, but
 * awardLongJumps changes the Locations it is given.
 */
package com.pelroria.waystones.utils;

import com.pelroria.waystones.models.SelectedWorld;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;

public class AdvancementUtils {

    /**
     * Grants the advancement when a Waystone is crafted.
     *
     * @param player    The player related to the event
     * @param result    The recipe that was crafted
     * @param recipeKey The NamespacedKey of the Waystone recipe
     */
    public static void awardFirstWaystone(Player player, Recipe result, NamespacedKey recipeKey) {
        NamespacedKey key = new NamespacedKey("waystones", "first_waystone");
        AdvancementProgress progress = getAdvancementProgress(key, player);
        if (progress == null) return;

        // A finished advancement is left alone, so crafting more waystones does nothing further.
        if (progress.isDone()) return;

        // Only a Keyed recipe can be compared by key; any other Recipe awards nothing.
        if (result instanceof Keyed curRecipe) {
            NamespacedKey curKey = curRecipe.getKey();
            // Crafting any recipe other than the one passed in as recipeKey returns without
            // awarding.
            if (!curKey.equals(recipeKey)) return;

            progress.awardCriteria("waystone_created");
        }
    }

    /**
     * Grants the advancement when a player first teleports from one Waystone to another.
     *
     * @param player The player related to the event
     */
    public static void awardFirstJump(Player player) {
        NamespacedKey key = new NamespacedKey("waystones", "first_jump");
        AdvancementProgress progress = getAdvancementProgress(key, player);
        if (progress == null) return;

        if (progress.isDone()) return;

        progress.awardCriteria("first_teleport");
    }

    /**
     * Grants the advancement when a player first teleports from one Waystone to an another Waystone that is across dimensions.
     *
     * @param player The player related to the event
     * @param dest The destination Waystone's Location
     * @param startPoint The starting Waystone's Location
     */
    public static void awardInterdimensionalJump(Player player, Location dest, Location startPoint) {
        NamespacedKey key = new NamespacedKey("waystones", "first_interdimensional_jump");
        AdvancementProgress progress = getAdvancementProgress(key, player);
        if (progress == null) return;

        // Worlds decide the dimension: two waystones in the same world never count, whatever their
        // distance.
        if (dest.getWorld().equals(startPoint.getWorld())) return;

        progress.awardCriteria("first_interdimensional_teleport");
    }

    /**
     * Grants the long jump advancements when both locations are in the same dimension.
     * The height of both locations is set to 0 before measuring.
     *
     * @param player The player related to the event
     * @param dest The destination waystone Location
     * @param startPoint The starting waystone Location
     */
    public static void awardLongJumps(Player player, Location dest, Location startPoint) {
        NamespacedKey longJumpKey = new NamespacedKey("waystones", "long_jump");
        NamespacedKey extraLongJumpKey = new NamespacedKey("waystones", "extra_long_jump");
        // Both Locations are changed in place, so a caller that still needs the original heights
        // must pass copies. Flattening first makes the distance horizontal. For example, start
        // (0,64,0) and dest (3000,100,4000) give 5000, which awards the long jump but not the
        // extra long one.
        startPoint.setY(0);
        dest.setY(0);

        AdvancementProgress longJumpProgress = getAdvancementProgress(longJumpKey, player);
        AdvancementProgress extraLongJumpProgress = getAdvancementProgress(extraLongJumpKey, player);
        // Both advancements must be registered, or neither is awarded.
        if(longJumpProgress == null|| extraLongJumpProgress == null) return;

        // Location.distance throws IllegalArgumentException for different worlds, so this check
        // must stay before it.
        if (!dest.getWorld().equals(startPoint.getWorld())) return;
        //Horizontal distance between start and destination
        double distance = dest.distance(startPoint);

        // The thresholds are tested independently, so a 20000-block jump awards both criteria.
        if(distance >= 15000)
            extraLongJumpProgress.awardCriteria("very_long_distance_teleport");

        if (distance >= 2500)
            longJumpProgress.awardCriteria("long_distance_teleport");
    }

    /**
     * Grants the advancement after a player has teleported to one Waystone in each of the three dimensions.
     *
     * @param player The player related to the event
     * @param dest   The destination Waystone's Location
     */
    public static void awardAllDimensionJumps(Player player, Location dest) {
        NamespacedKey key = new NamespacedKey("waystones", "every_dimension_jump");
        AdvancementProgress progress = getAdvancementProgress(key, player);
        if (progress == null) return;

        // A world name that is not a SelectedWorld constant, for example a custom level name,
        // awards nothing. The default branch is reached only for constants other than these three.
        SelectedWorld selectedWorld;
        try {
            selectedWorld = SelectedWorld.valueOf(dest.getWorld().getName());
        } catch (IllegalArgumentException ex) {
            return;
        }

        // Each dimension awards its own criterion, so the three can be earned in any order over
        // separate jumps.
        switch (selectedWorld) {
            case world -> {
                progress.awardCriteria("overworld_teleport");
            }
            case world_nether -> {
                progress.awardCriteria("nether_teleport");
            }
            case world_the_end -> {
                progress.awardCriteria("end_teleport");
            }
            default -> throw new IllegalStateException("Unexpected value: " + selectedWorld);
        }
    }

    /**
     * Retrieves the AdvancementProgress for a specific player and advancement key.
     *
     * @param key    The NamespacedKey of the advancement to check
     * @param player The player whose progress is being retrieved
     * @return The AdvancementProgress object or null if the advancement does not exist
     */
    private static AdvancementProgress getAdvancementProgress(NamespacedKey key, Player player) {
        // Bukkit returns null when no advancement with this key is loaded, for example when the
        // datapack is not active. Callers treat that as nothing to award.
        Advancement advancement = Bukkit.getAdvancement(key);
        if (advancement == null) return null;

        return player.getAdvancementProgress(advancement);
    }
}
