/*
 * Plays a player's part against a server process to check the waystone life cycle. It covers
 * crafting the item, the creation dialog and icon menu, input checks, cancelling, quitting and
 * expiry, creative mode, breaking and explosions, teleporting, paging of the network list and
 * keeping waystones over a restart. Several tests end by counting rows in the plugin's SQLite file
 * after the server stops, so they check what was stored and not only what was printed.
 */
package com.pelroria.waystones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PlayerJobsIT {
    /**
     * Chat line sent when a pending placement times out; its absence shows that the placement was
     * already ended some other way.
     */
    private static final String EXPIRED = "[Alex] Waystone placement expired. Please try again.";

    @TempDir
    Path folder;

    /**
     * Opens the plugin's waystones.db directly and counts the rows of the waystones table; callers
     * run it after the try block, once the server has stopped.
     */
    private int storedWaystones() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/Waystones/waystones.db"));
             ResultSet count = connection.createStatement().executeQuery("SELECT COUNT(*) FROM waystones")) {
            return count.getInt(1);
        }
    }

    @Test
    void craftingMakesAWaystoneItem() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex");
            server.craftWaystone("Alex");
            // Placing the crafted item opens the creation dialog instead of finishing at once.
            server.send("place Alex 0 world 1 64 1");
            server.await("[Alex sees dialog \"Create Waystone\"]");
        }
    }

    /**
     * Runs once with --paper and once with --spigot, so both dialog front ends must give the same
     * results.
     */
    @ParameterizedTest
    @ValueSource(strings = {"--paper", "--spigot"})
    void placingTheItemCreatesAWaystone(String mode) throws Exception {
        try (ServerProcess server = new ServerProcess(folder, mode)) {
            server.send("join Alex");
            server.craftWaystone("Alex");
            server.send("place Alex 0 world 10 64 10");
            server.await("[Alex sees dialog \"Create Waystone\"]");
            server.await("  input waystone_name \"Waystone Name\"");
            server.await("  input waystone_description \"Waystone Description\"");
            server.await("  button 1 \"Choose icon and create\"");
            server.await("  button 2 \"Cancel\"");
            // The block is still AIR right after the dialog, so the lodestone only appears once an
            // icon is chosen. The name is sent padded with spaces and later shows as Home, so it
            // is trimmed.
            server.send("block world 10 64 10", "dialog Alex 1 \"waystone_name=  Home  \" \"waystone_description=By the lake\"");
            server.await("[world 10 64 10 is AIR]");
            server.await("[Alex opens \"Choose Waystone Icon\", 54 slots]");
            server.await("  53: BLACK_CONCRETE x1");
            // Slot 7 is the icon that later shows as DIAMOND; no success message may come before
            // the next tick.
            server.send("click Alex 7");
            server.assertNoLine("You placed a Waystone!");
            // One tick later the placement completes; a plain lodestone placed beside it
            // afterwards stays an ordinary block and opens no dialog.
            server.send("tick", "block world 10 64 10", "inventory Alex", "give Alex LODESTONE", "place Alex 0 world 11 64 10",
                    "block world 11 64 10");
            server.await("[Alex closes \"Choose Waystone Icon\"]");
            server.await("[Alex] You placed a Waystone!");
            server.await("[world 10 64 10 is LODESTONE]");
            server.await("[Alex's inventory]");
            server.await("[world 11 64 10 is LODESTONE]");
            server.assertNoLine("sees dialog");
            server.send("rightclick Alex world 10 64 10", "click Alex 0");
            // A network entry shows the icon, the name, a blank line, the description and the
            // block coordinates.
            server.await("  0: DIAMOND x1 \"§bHome\" |  | §6By the lake | §6Coords: 10, 64, 10");
        }
        // Only the waystone is stored, not the plain lodestone.
        assertEquals(1, storedWaystones());
    }

    /**
     * Limits are checked at their edges. A name of spaces trims to 0 characters and a 33-character
     * name is refused, as is a 129-character description. A 32-character name with a 128-character
     * description reaches the icon menu.
     */
    @Test
    void namesAndDescriptionsAreChecked() throws Exception {
        try (ServerProcess server = new ServerProcess(folder, "--spigot")) {
            server.send("join Alex");
            server.craftWaystone("Alex");
            server.send("place Alex 0 world 1 64 1", "dialog Alex 1 \"waystone_name=   \"");
            server.await("[Alex] Waystone names must contain 1-32 characters.");
            server.send("place Alex 0 world 1 64 1", "dialog Alex 1 waystone_name=" + "n".repeat(33));
            server.await("[Alex] Waystone names must contain 1-32 characters.");
            server.send("place Alex 0 world 1 64 1", "dialog Alex 1 waystone_name=Home waystone_description=" + "d".repeat(129));
            server.await("[Alex] Waystone descriptions must contain 0-128 characters.");
            server.send("place Alex 0 world 1 64 1",
                    "dialog Alex 1 waystone_name=" + "n".repeat(32) + " waystone_description=" + "d".repeat(128));
            server.await("[Alex opens \"Choose Waystone Icon\", 54 slots]");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"--paper", "--spigot"})
    void cancelQuitAndExpiryEndThePlacement(String mode) throws Exception {
        try (ServerProcess server = new ServerProcess(folder, mode)) {
            server.send("join Alex");
            server.craftWaystone("Alex");
            // Button 2 cancels; 6000 ticks later no expiry message arrives, so cancelling removed
            // the pending placement.
            server.send("place Alex 0 world 1 64 1", "dialog Alex 2", "tick 6000");
            server.await("[Alex's dialog closes]");
            server.assertNoLine(EXPIRED);

            // Quitting and rejoining also ends the placement, with no expiry message later.
            server.send("place Alex 0 world 1 64 1", "quit Alex", "join Alex", "tick 6000");
            server.assertNoLine(EXPIRED);

            server.craftWaystone("Alex");
            // Expiry is exact: nothing after 5999 ticks, then the next tick closes the dialog and
            // sends the message.
            server.send("place Alex 0 world 1 64 1", "tick 5999");
            server.assertNoLine(EXPIRED);
            server.send("tick");
            server.await("[Alex's dialog closes]");
            server.await(EXPIRED);

            // Expiry also ends a placement waiting in the icon menu, and the spot stays AIR.
            server.send("place Alex 0 world 1 64 1", "dialog Alex 1 waystone_name=Home", "tick 6000");
            server.await("[Alex closes \"Choose Waystone Icon\"]");
            server.await(EXPIRED);
            server.send("block world 1 64 1");
            server.await("[world 1 64 1 is AIR]");
        }
    }

    /**
     * In creative, placing leaves the item in slot 0. In survival, clearing the inventory between
     * dialog and icon choice gets the placement refused. A plain lodestone put on the pending spot
     * before the icon choice also gets it refused, and the item is kept. Only Free ends up stored.
     */
    @Test
    void creativeTakesNoItemAndTheItemAndSpotAreCheckedAgain() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex", "gamemode creative Alex");
            server.craftWaystone("Alex");
            server.createWaystone("Alex", 0, "world 1 64 1", "Free");
            server.send("inventory Alex");
            server.await("  0: LODESTONE x1 \"§bWaystone\"");

            server.send("gamemode survival Alex", "place Alex 0 world 2 64 2", "dialog Alex 1 waystone_name=Gone",
                    "clear Alex", "click Alex 0", "tick");
            server.await("[Alex] You need a Waystone item to place this block.");

            server.craftWaystone("Alex");
            server.send("give Alex LODESTONE", "place Alex 0 world 3 64 3", "dialog Alex 1 waystone_name=Taken",
                    "place Alex 1 world 3 64 3", "click Alex 0", "tick", "inventory Alex");
            server.await("[Alex] The Waystone placement location is no longer empty.");
            server.await("  0: LODESTONE x1 \"§bWaystone\"");
        }
        assertEquals(1, storedWaystones());
    }

    /**
     * Breaking drops the Waystone item and removes the entry from the network, while a plain
     * lodestone drops a plain one; the dropped item can be picked up again.
     */
    @Test
    void breakingAWaystoneGivesTheItemBack() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex", "gamemode creative Alex");
            server.craftWaystone("Alex");
            server.createWaystone("Alex", 0, "world 1 64 1", "Gone");
            server.createWaystone("Alex", 0, "world 2 64 2", "Kept");
            server.send("break Alex world 1 64 1");
            server.await("[Waystones] Waystone 'Gone' at world 1, 64, 1 was destroyed and removed from the network.");
            server.await("[drops LODESTONE x1 \"§bWaystone\" at world 1 64 1]");
            server.await("[Alex] Waystone broken.");
            // In creative the Waystone item stays in slot 0, so the given lodestone lands in slot
            // 1.
            server.send("give Alex LODESTONE", "place Alex 1 world 3 64 3", "break Alex world 3 64 3");
            server.await("[drops LODESTONE x1 at world 3 64 3]");
            server.send("rightclick Alex world 2 64 2", "click Alex 0");
            server.await("  0: COMPASS x1 \"§bKept\"");
            server.assertNoLine("Gone");
            server.send("pickup Alex");
            server.await("[Alex gets LODESTONE x1 \"§bWaystone\"]");
        }
        assertEquals(1, storedWaystones());
    }

    @Test
    void explosionsRemoveWaystones() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex", "gamemode creative Alex");
            server.craftWaystone("Alex");
            server.createWaystone("Alex", 0, "world 1 64 1", "First");
            server.createWaystone("Alex", 0, "world 20 64 20", "Second");
            // The explosion at the first waystone also takes the plain lodestone one block east,
            // and each drops its own kind of item.
            server.send("give Alex LODESTONE", "place Alex 1 world 2 64 1", "explode world 1 64 1 3");
            server.await("[Waystones] Waystone 'First' at world 1, 64, 1 was destroyed");
            server.await("[drops LODESTONE x1 \"§bWaystone\" at world 1 64 1]");
            server.await("[drops LODESTONE x1 at world 2 64 1]");
            // The second explosion uses the block variant and still removes the waystone, leaving
            // AIR; no rows remain afterwards.
            server.send("explode world 20 64 20 1 block", "block world 20 64 20");
            server.await("[Waystones] Waystone 'Second' at world 20, 64, 20 was destroyed");
            server.await("[drops LODESTONE x1 \"§bWaystone\" at world 20 64 20]");
            server.await("[world 20 64 20 is AIR]");
        }
        assertEquals(0, storedWaystones());
    }

    @Test
    void aWaystoneTakesThePlayerToAnother() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex", "gamemode creative Alex");
            server.craftWaystone("Alex");
            server.createWaystone("Alex", 0, "world_nether 100 64 -20", "Far");
            server.send("rightclick Alex world_nether 100 64 -20");
            // A waystone first opens the world selector with Overworld, Nether and End in slots 0,
            // 4 and 8; in the list, slot 31 goes back.
            server.await("[Alex opens \"World Selector\", 9 slots]");
            server.await("  0: GRASS_BLOCK x1 \"§aOverworld\"");
            server.await("  4: NETHERRACK x1 \"§cNether\"");
            server.await("  8: END_STONE x1 \"§9End\"");
            server.send("click Alex 4");
            server.await("[Alex opens \"Waystone Network\", 36 slots]");
            server.await("  0: COMPASS x1 \"§bFar\" |  | §6About Far | §6Coords: 100, 64, -20");
            server.await("  31: ENDER_EYE x1 \"§eBack to World Selector\"");
            server.send("click Alex 0");
            server.await("[Alex closes \"Waystone Network\"]");
            // The player lands at the centre of the block above the stored one: 100 64 -20 becomes
            // 100.5 65.0 -19.5.
            server.await("[Alex teleports to world_nether 100.5 65.0 -19.5]");
            server.await("[Alex] Teleported!");
        }
    }

    @Test
    void theListHasPagesOf27() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex", "gamemode creative Alex");
            server.craftWaystone("Alex");
            // 28 waystones make one full page of 27 plus one more.
            for (int x = 0; x < 28; x++) {
                server.createWaystone("Alex", 0, "world " + x + " 64 0", "W" + x);
            }
            server.send("rightclick Alex world 0 64 0", "click Alex 0");
            server.await("  26: COMPASS x1 \"§bW26\"");
            String firstPage = server.settle();
            // Slot 35 is Next Page on page one; page two holds only W27 in slot 0 and Previous
            // Page in slot 27.
            server.send("click Alex 35");
            server.await("  0: COMPASS x1 \"§bW27\"");
            server.await("  27: ARROW x1 \"§ePrevious Page\"");
            String secondPage = server.settle();
            server.send("click Alex 27");
            server.await("  0: COMPASS x1 \"§bW0\"");
            // Slot 31 goes back to the world selector and slot 8 opens the End, which has no
            // waystones, so that page shows no entries and no arrows.
            server.send("click Alex 31", "click Alex 8");
            server.await("[Alex opens \"World Selector\", 9 slots]");
            server.await("[Alex opens \"Waystone Network\", 36 slots]");
            String emptyEnd = server.settle();
            // Each page's lines were collected with settle: page one has Next but no Previous, and
            // page two has neither Next nor a slot 1 entry.
            assertTrue(firstPage.contains("  35: ARROW x1 \"§eNext Page\"") && !firstPage.contains("Previous"), firstPage);
            assertFalse(secondPage.contains("Next Page") || secondPage.contains("  1: "), secondPage);
            assertFalse(emptyEnd.contains("  0: ") || emptyEnd.contains("ARROW"), emptyEnd);
        }
    }

    @Test
    void waystonesStayAfterARestart() throws Exception {
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex");
            server.craftWaystone("Alex");
            server.createWaystone("Alex", 0, "world_the_end 5 70 5", "Kept");
        }
        // A second server on the same folder loads the End waystone from the database and
        // teleports to it: 5 70 5 becomes 5.5 71.0 5.5.
        try (ServerProcess server = new ServerProcess(folder)) {
            server.send("join Alex", "rightclick Alex world_the_end 5 70 5", "click Alex 8", "click Alex 0");
            server.await("[Alex teleports to world_the_end 5.5 71.0 5.5]");
        }
    }
}
