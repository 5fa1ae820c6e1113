/*
 * Entry point that wires the plugin together across the server lifecycle. On load, non-Paper
 * servers get the bundled datapack installed. On enable it saves the config, initializes the
 * database and copies its waystones into the shared public list, then sets up recipes and event
 * listeners and activates the datapack. On disable it closes the database. The list is filled
 * before any listener is registered, so listeners built with this plugin see the stored waystones
 * from their first event.
 */
package com.pelroria.waystones;

import com.pelroria.waystones.database.DatabaseManager;
import com.pelroria.waystones.listeners.BlockListener;
import com.pelroria.waystones.listeners.InventoryListener;
import com.pelroria.waystones.listeners.PlayerListener;
import com.pelroria.waystones.models.Waystone;
import com.pelroria.waystones.utils.DatapackLoader;
import com.pelroria.waystones.utils.UpdateChecker;
import com.pelroria.waystones.utils.WaystoneRecipeManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class Waystones extends JavaPlugin {

    private DatabaseManager databaseManager;
    private WaystoneRecipeManager recipeManager;

    public List<Waystone> waystones = new ArrayList<>();

    @Override
    public void onLoad() {
        // Paper servers skip this because WaystonesBootstrap registers the datapack there;
        // elsewhere it is installed here so onEnable can activate it.
        if (!isPaperServer()) {
            DatapackLoader.installSpigotDatapack(this);
        }
    }

    @Override
    public void onEnable() {

        saveDefaultConfig();
        // Beta builds skip the update check and only log a warning.
        if (getDescription().getVersion().contains("beta")) {
            getLogger().warning("WARNING: You are using a beta version which may be unstable");
        }
        else {
            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.CheckForUpdates();
        }

        databaseManager = new DatabaseManager(this);

        databaseManager.initialize();
        waystones.addAll(databaseManager.loadWaystones());

        BlockListener blockListener = new BlockListener(this);
        InventoryListener inventoryListener = new InventoryListener(this);
        PlayerListener playerListener = new PlayerListener(this);
        recipeManager = new WaystoneRecipeManager(this);
        recipeManager.registerIfMissing();
        recipeManager.startRestoreCheck();

        getServer().getPluginManager().registerEvents(blockListener, this);
        getServer().getPluginManager().registerEvents(inventoryListener, this);
        getServer().getPluginManager().registerEvents(playerListener, this);

        if (!isPaperServer()) {
            DatapackLoader.activateSpigotDatapack(this);
        } else {
            getLogger().info("Paper datapack is provided by the bootstrapper (waystones/provided).");
        }

        getLogger().info("Waystone Plugin successfully loaded!");

    }

    @Override
    public void onDisable(){
        // This is null when onEnable failed before creating the manager, so there is nothing to
        // close.
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    // Getter for the service
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public void registerWaystoneRecipe() {
        // The manager is created lazily, so this works even if onEnable has not set it up yet.
        if (recipeManager == null) {
            recipeManager = new WaystoneRecipeManager(this);
        }
        recipeManager.registerIfMissing();
    }

    public static boolean isPaperServer() {
        try {
            // Probes for the Paper bootstrap interface without initializing it. If the class is
            // absent, the server is treated as Spigot-style.
            Class.forName(
                    "io.papermc.paper.plugin.bootstrap.PluginBootstrap",
                    false,
                    DatapackLoader.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

}
