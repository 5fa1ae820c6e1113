/*
 * Keeps the waystones in an SQLite file in the plugin's data folder. initialize opens it and
 * brings its schema up to date through DatabaseMigrations. A location is stored as its world name
 * and block coordinates and read back as a block location, so it equals the location of the
 * lodestone. Icons are stored by name. Failures are thrown as unchecked exceptions.
 */
package com.pelroria.waystones.database;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.models.Waystone;
import com.pelroria.waystones.models.WaystoneIcon;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public final class DatabaseManager {
    private final Waystones plugin;
    /**
     * Null until initialize succeeds; loadWaystones, saveWaystone and deleteWaystone use it
     * without a check, so initialize must run first, while close accepts null.
     */
    private Connection connection;

    public DatabaseManager(Waystones plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens waystones.db in the data folder and runs DatabaseMigrations.apply before returning, so
     * the other methods see an up-to-date schema. Folder and SQL failures both end as one
     * IllegalStateException carrying the cause.
     */
    public void initialize() {
        File folder = plugin.getDataFolder();
        try {
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists; a false from mkdirs on a missing folder raises the error.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Could not create " + folder);
            }
            // The SQLite driver creates the file on first connect, so a fresh data folder starts
            // with an empty database that the migrations then set up.
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "waystones.db"));
            DatabaseMigrations.apply(connection);
        } catch (IOException | SQLException ex) {
            throw new IllegalStateException("Could not open the Waystones database", ex);
        }
    }

    /**
     * Reads every row with no ORDER BY, so the list order is whatever SQLite returns; an empty
     * table gives an empty list.
     */
    public List<Waystone> loadWaystones() {
        List<Waystone> waystones = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT id, name, world, x, y, z, icon, description FROM waystones");
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                // Integer columns become a Location at the block corner, e.g. 3, 70, 4 gives 3.0,
                // 70.0, 4.0, matching the block coordinates saveWaystone writes.
                Location location = new Location(Bukkit.getWorld(result.getString("world")),
                        result.getInt("x"), result.getInt("y"), result.getInt("z"));
                waystones.add(new Waystone(UUID.fromString(result.getString("id")), result.getString("name"),
                        location, WaystoneIcon.fromStorage(result.getString("icon")),
                        result.getString("description")));
            }
        } catch (SQLException ex) {
            throw new IllegalStateException("Could not load the waystones", ex);
        }
        return waystones;
    }

    /**
     * Stores block coordinates, not exact ones: getBlockX floors, so x 10.7 is stored as 10 and x
     * -19.5 as -20.
     */
    public void saveWaystone(Waystone waystone) {
        Location location = waystone.getLocation();
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO waystones (id, name, world, x, y, z, icon, description) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            statement.setString(1, waystone.getId().toString());
            statement.setString(2, waystone.getName());
            statement.setString(3, location.getWorld().getName());
            statement.setInt(4, location.getBlockX());
            statement.setInt(5, location.getBlockY());
            statement.setInt(6, location.getBlockZ());
            // The enum constant's name is stored, which is the string WaystoneIcon.fromStorage
            // receives on load.
            statement.setString(7, waystone.getIcon().name());
            statement.setString(8, waystone.getDescription());
            statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException("Could not save the waystone " + waystone.getName(), ex);
        }
    }

    public void deleteWaystone(Waystone waystone) {
        // Matches on the id only; an id with no row deletes nothing and raises no error.
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM waystones WHERE id = ?")) {
            statement.setString(1, waystone.getId().toString());
            statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException("Could not delete the waystone " + waystone.getName(), ex);
        }
    }

    /**
     * Does nothing when no connection was opened, and logs a failed close as a warning instead of
     * throwing, so shutdown goes on.
     */
    public void close() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException ex) {
            plugin.getLogger().warning("Could not close the Waystones database: " + ex.getMessage());
        }
    }
}
