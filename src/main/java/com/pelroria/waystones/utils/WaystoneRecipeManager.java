/*
 * Registers the shaped recipe that crafts a Waystone item and puts it back whenever the server no
 * longer has it. The result is a lodestone with a display name from config and a true boolean
 * stored under is_waystone in its persistent data. registerIfMissing does the work, and
 * startRestoreCheck polls and calls it again.
 */
package com.pelroria.waystones.utils;

import com.pelroria.waystones.Waystones;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class WaystoneRecipeManager {

    private final Waystones plugin;
    private final NamespacedKey recipeKey;
    private final NamespacedKey itemKey;

    public WaystoneRecipeManager(Waystones plugin) {
        this.plugin = plugin;
        this.recipeKey = new NamespacedKey(plugin, "waystone_recipe");
        this.itemKey = new NamespacedKey(plugin, "is_waystone");
    }

    public void registerIfMissing() {
        // The key check makes the method repeatable, so the timer's repeated calls add nothing
        // while the recipe exists.
        if (Bukkit.getRecipe(recipeKey) != null) {
            return;
        }

        // The name is read at each registration, so a config change reaches the item only when the
        // recipe is added again.
        String name = plugin.getConfig().getString("waystone-display-name", "§bWaystone");

        ItemStack result = new ItemStack(Material.LODESTONE);

        ItemMeta meta = result.getItemMeta();
        if (meta == null) {
            plugin.getLogger().severe("Could not create Waystone recipe item metadata.");
            return;
        }

        meta.setDisplayName(name);

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(itemKey, PersistentDataType.BOOLEAN, true);

        result.setItemMeta(meta);

        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // Eight diamonds surround one ender eye.
        recipe.shape(
                "III",
                "IEI",
                "III"
        );

        recipe.setIngredient('I', Material.DIAMOND);
        recipe.setIngredient('E', Material.ENDER_EYE);

        boolean added = Bukkit.addRecipe(recipe);

        if (!added) {
            plugin.getLogger().warning("Failed to register Waystone crafting recipe.");
        }
    }

    public void startRestoreCheck() {
        // The task handle is not kept; the check repeats every 40 ticks, starting 40 ticks after
        // this call.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (Bukkit.getRecipe(recipeKey) == null) {
                plugin.getLogger().info("Restoring Waystone crafting recipe after resource reload.");
                registerIfMissing();
            }
        }, 40L, 40L);
    }
}
