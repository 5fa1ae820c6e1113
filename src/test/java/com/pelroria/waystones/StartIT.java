/*
 * Starts a server process and checks start-up. It covers which dialog front end each mode picks,
 * and that the config and the waystones table get written. It also checks that a stored row with
 * an unknown icon still loads, and that a schema version newer than the migrations disables the
 * plugin without changing the file.
 */
package com.pelroria.waystones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartIT {
    @TempDir
    Path folder;

    /**
     * Creates the plugin folder first so the SQLite driver can create waystones.db even before the
     * plugin has ever run.
     */
    private Connection database() throws Exception {
        Files.createDirectories(folder.resolve("plugins/Waystones"));
        return DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/Waystones/waystones.db"));
    }

    @Test
    void paperStartsWithItsDialogAndKeepsConfigAndDatabase() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.await("[Waystones] Waystone creation UI: PaperDialogAdapter");
            server.await("[Waystones] Waystone Plugin successfully loaded!");
        }
        assertTrue(Files.readString(folder.resolve("plugins/Waystones/config.yml")).contains("messages:"));
        // After the stop, the config has a messages section and the waystones table exists.
        try (Connection connection = database();
             ResultSet tables = connection.createStatement().executeQuery(
                     "SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'waystones'")) {
            assertTrue(tables.next());
        }
    }

    @Test
    void spigotStartsWithItsDialog() throws Exception {
        try (ServerProcess server = new ServerProcess(folder, "--spigot")) {
            server.await("[Waystones] Waystone creation UI: SpigotDialogAdapter");
            server.await("[Waystones] Waystone Plugin successfully loaded!");
        }
    }

    @Test
    void storedWaystoneWithUnknownIconLoadsAsCompass() throws Exception {
        // One start and stop lets the plugin create the schema; the row is then inserted by column
        // position, in the order id, name, world, x, y, z, icon, description.
        new ServerProcess(folder).close();
        try (Connection connection = database(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO waystones VALUES "
                    + "('6a1f0d5e-8f9e-4a55-9d38-4d2b7b6a0c11', 'Old', 'world', 3, 70, 4, 'RUBY', 'From before')");
        }
        // A lodestone is written at the stored block so the right-click finds one there.
        Files.writeString(folder.resolve("world/blocks.txt"), "3 70 4 LODESTONE\n");
        try (ServerProcess server = new ServerProcess(folder)) {
            server.await("[WARNING] Unknown saved icon 'RUBY'. Using COMPASS.");
            server.send("join Alex", "rightclick Alex world 3 70 4", "click Alex 0");
            server.await("  0: COMPASS x1 \"§bOld\" |  | §6From before | §6Coords: 3, 70, 4");
        }
    }

    @Test
    void newerSchemaThanTheMigrationsDisablesThePlugin() throws Exception {
        try (Connection connection = database(); Statement statement = connection.createStatement()) {
            // User version 5 is newer than the migrations handle, so enabling fails, the plugin is
            // disabled and its recipe is never added.
            statement.execute("PRAGMA user_version = 5");
        }
        try (ServerProcess server = new ServerProcess(folder)) {
            server.await("[SEVERE] Error occurred while enabling Waystones");
            server.await("Unsupported Waystones database schema version: 5");
            server.await("[INFO] Disabling Waystones");
            server.send("join Alex", "give Alex DIAMOND 8", "give Alex ENDER_EYE", "craft Alex");
            server.await("[Alex holds the ingredients of no recipe]");
        }
        // The version is still 5 afterwards, so the plugin left the file's schema version as it
        // was.
        try (Connection connection = database();
             ResultSet version = connection.createStatement().executeQuery("PRAGMA user_version")) {
            assertEquals(5, version.getInt(1));
        }
    }
}
