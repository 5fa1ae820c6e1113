/*
 * Runs a server process per test in a fresh temporary folder and checks the plugin's datapack from
 * the console output. By default the pack is served from the jar. With --spigot it is copied into
 * world/datapacks, enabled and rescanned, and its recipe and advancements work in play.
 * assertNoLine relies on settle, so it only covers lines printed up to that point.
 */
package com.pelroria.waystones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatapackIT {
    /**
     * Printed once the pack's advancement is active; the Spigot tests read its absence or presence
     * as whether the pack was activated.
     */
    private static final String LOADED = "[INFO] [Waystones] Waystones advancement is loaded.";

    @TempDir
    Path folder;

    @Test
    void theRecipeComesBackAfterAReload() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            // The reload comes before the craft, so the craft finds no recipe until the plugin
            // restores it.
            server.send("join Alex", "give Alex DIAMOND 8", "give Alex ENDER_EYE", "reload", "craft Alex");
            server.await("[Alex holds the ingredients of no recipe]");
            // After 39 ticks no restore line may have been printed, and one more tick must print
            // it, which pins the restore to the 40th tick after the reload.
            server.send("tick 39");
            server.assertNoLine("Restoring");
            server.send("tick");
            server.await("[Waystones] Restoring Waystone crafting recipe after resource reload.");
            server.craftWaystone("Alex");
        }
    }

    @Test
    void paperLoadsThePackFromTheJar() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("datapack list");
            server.await("[INFO] Enabled data packs: [waystones/provided]");
        }
        // Checked after the server has stopped: in the default mode nothing is copied into the
        // world folder.
        assertFalse(Files.exists(folder.resolve("world/datapacks")));
    }

    @Test
    void spigotInstallsThePackOnceAndActivatesItUnlessTurnedOff() throws Exception {
        try (ServerProcess server = new ServerProcess(folder, "--spigot")) {
            // The first Spigot start reports seven copied files.
            server.await("[Waystones] Installed/updated 7 Waystones datapack file(s)");
            // As with the recipe, the advancement loads on the 40th tick and not the 39th.
            server.send("tick 39");
            server.assertNoLine(LOADED);
            server.send("tick");
            server.await(LOADED);
        }
        assertTrue(Files.isRegularFile(folder.resolve("world/datapacks/waystones/data/waystones/advancement/long_jump.json")));
        Path config = folder.resolve("plugins/Waystones/config.yml");
        // Turns activation off by editing the config text; this only takes effect if the file
        // holds the exact line datapack: true.
        Files.writeString(config, Files.readString(config).replace("datapack: true", "datapack: false"));
        try (ServerProcess server = new ServerProcess(folder, "--spigot")) {
            // The second start reuses the folder, so the pack is found in place instead of being
            // copied again.
            server.await("[Waystones] Spigot Waystones datapack is already installed.");
            server.await("[Waystones] Automatic Waystones datapack activation is disabled in config.yml.");
            server.send("tick 40");
            server.assertNoLine(LOADED);
        }
    }

    @Test
    void spigotEnablesADisabledPack() throws Exception {
        try (ServerProcess server = new ServerProcess(folder, "--spigot")) {
            // The pack is disabled from the console, and within 40 ticks the plugin enables it
            // again; 20 more ticks bring the advancement in.
            server.send("datapack disable file/waystones", "tick 40");
            server.await("[Waystones] Waystones Spigot datapack is disabled. Enabling it...");
            server.await("[INFO] Data pack file/waystones: enabled");
            server.send("tick 20");
            server.await(LOADED);
        }
    }

    @Test
    void spigotRescansOnceThenWarns() throws Exception {
        // The server runs one folder down, so the level-name ../outside points at folder/outside,
        // which the test can check afterwards.
        Path server = folder.resolve("server");
        Files.createDirectories(server);
        Files.writeString(server.resolve("server.properties"), "level-name=../outside\n");
        try (ServerProcess process = new ServerProcess(server, "--spigot")) {
            process.await("Could not install Waystones datapack on Spigot");
            process.await("Invalid level-name path: ../outside");
            process.send("tick 40");
            // Since the pack never got installed, one rescan starts at the 40th tick and the
            // warning comes 200 ticks after that, not 199.
            process.await("[Waystones] New Waystones Spigot datapack not discovered yet, starting one Minecraft data rescan.");
            process.send("tick 199");
            process.assertNoLine("not discovered by the running server");
            process.send("tick");
            process.await("[WARNING] [Waystones] Waystones datapack not discovered by the running server.");
        }
        assertFalse(Files.exists(folder.resolve("outside/datapacks")));
    }

    @Test
    void teleportsEarnTheJumpAdvancements() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex", "gamemode creative Alex");
            server.send("give Alex DIAMOND 8", "give Alex ENDER_EYE", "craft Alex");
            server.await("[Alex has made the advancement waystones:first_waystone]");
            server.await("[Alex gets LODESTONE x1 \"§bWaystone\"]");
            // Waystones sit at x 2499, 4999 and 19999 in the overworld, plus one each in the
            // Nether and the End. Every jump starts from x 2499, so the overworld jumps cover 0,
            // 2500 and 17500 blocks, with the clicks taking the list to be in creation order.
            server.createWaystone("Alex", 0, "world 2499 200 0", "Near");
            server.createWaystone("Alex", 0, "world 4999 64 0", "Long");
            server.createWaystone("Alex", 0, "world 19999 64 0", "Longer");
            server.createWaystone("Alex", 0, "world_nether 0 64 0", "Nether");
            server.createWaystone("Alex", 0, "world_the_end 0 64 0", "End");

            // World selector slot 0 opens the overworld list, whose slot 0 is the starting
            // waystone itself. That zero-length jump earns first_jump and the overworld criterion
            // but not long_jump.
            server.send("rightclick Alex world 2499 200 0", "click Alex 0", "click Alex 0");
            server.await("[Alex has made the advancement waystones:first_jump]");
            server.await("[Alex gets criterion overworld_teleport of waystones:every_dimension_jump]");
            String nearJump = server.settle();
            assertFalse(nearJump.contains("long_jump"), nearJump);

            // The 2500-block jump earns long_jump but not extra_long_jump, which the 17500-block
            // jump earns next.
            server.send("rightclick Alex world 2499 200 0", "click Alex 0", "click Alex 1");
            server.await("[Alex has made the advancement waystones:long_jump]");
            server.assertNoLine("extra_long_jump");
            server.send("rightclick Alex world 2499 200 0", "click Alex 0", "click Alex 2");
            server.await("[Alex has made the advancement waystones:extra_long_jump]");

            // Selector slot 4 is the Nether and slot 8 the End: the Nether jump earns only
            // first_interdimensional_jump, and every_dimension_jump follows once the End is
            // reached too.
            server.send("rightclick Alex world 2499 200 0", "click Alex 4", "click Alex 0");
            server.await("[Alex has made the advancement waystones:first_interdimensional_jump]");
            server.assertNoLine("has made the advancement waystones:every_dimension_jump");
            server.send("rightclick Alex world 2499 200 0", "click Alex 8", "click Alex 0");
            server.await("[Alex has made the advancement waystones:every_dimension_jump]");
        }
    }
}
