/*
 * Runs in two stages at startup. installSpigotDatapack copies the bundled jar entries into the
 * world's datapacks folder, then activateSpigotDatapack starts a chain of delayed verifyPack
 * checks. Each check carries its state in its arguments: checks counts attempts, while
 * rescanRequested and enableRequested record that the single data reload or the single enable
 * command was already tried, so neither repeats. The chain ends when the first_waystone
 * advancement is registered, when an action fails, or with a warning after MAX_CHECKS. Activation
 * can only discover files already written by installation.
 */
package com.pelroria.waystones.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.packs.DataPack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Installs and activates Waystones' bundled server datapack on Spigot.
 *
 * The JAR contains the files under {@code waystones_datapack/}.
 * Installation writes them into {@code <level-name>/datapacks/waystones}.
 *
 * Activation performs at most one data reload during startup to try to
 * discover the pack, and enables it with the datapack command if it is disabled.
 */
public final class DatapackLoader {
    /**
     * The trailing slash means substring(length) leaves a path relative to the pack root.
     */
    private static final String RESOURCE_PREFIX = "waystones_datapack/";
    private static final String PACK_DIRECTORY = "waystones";
    /**
     * The enable command and isWaystonesPack both use this id, so it must stay in step with
     * PACK_DIRECTORY.
     */
    private static final String PACK_ID = "file/" + PACK_DIRECTORY;
    /**
     * Whether this advancement is registered is the only test of success used by verifyPack.
     */
    private static final NamespacedKey ADVANCEMENT = NamespacedKey.fromString("waystones:first_waystone");
    /**
     * On the plain retry path, checks 0 through 10 run 20 ticks apart after the first 40-tick
     * delay. That gives 11 checks over about 240 ticks before the warning. The enable and rescan
     * steps also use up attempts.
     */
    private static final int MAX_CHECKS = 10;

    private DatapackLoader() {
    }

    public static void installSpigotDatapack(JavaPlugin plugin) {
        try {
            // The container is made absolute and normalized so the later startsWith tests compare
            // paths of the same form.
            Path container = plugin.getServer().getWorldContainer().toPath().toAbsolutePath().normalize();
            // server.properties is resolved against the working directory, not the world
            // container. When the file is missing, the properties stay empty and the level name
            // defaults to "world".
            Path propertiesPath = Path.of("server.properties");
            Properties properties = new Properties();
            if (Files.isRegularFile(propertiesPath)) {
                try (InputStream input = Files.newInputStream(propertiesPath)) {
                    properties.load(input);
                }
            }
            String worldName = properties.getProperty("level-name", "world").trim();
            // A blank level-name is treated the same as an absent one.
            if (worldName.isEmpty()) {
                worldName = "world";
            }
            Path world = container.resolve(worldName).normalize();
            // Rejects level names such as "../other" that would resolve outside the world
            // container.
            if (!world.startsWith(container)) {
                throw new IOException("Invalid level-name path: " + worldName);
            }

            Path destination = world.resolve("datapacks").resolve(PACK_DIRECTORY);
            // The jar path comes from the code source of the plugin class; toURI can throw
            // URISyntaxException, which the outer catch logs.
            Path pluginJar = Path.of(plugin.getClass().getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
            int updated = 0;
            try (JarFile jar = new JarFile(pluginJar.toFile())) {
                List<JarEntry> resources = new ArrayList<>();
                // All entries are scanned before anything is written, so a missing pack.mcmeta
                // aborts with no file touched.
                boolean foundPackMeta = false;
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.isDirectory() || !entry.getName().startsWith(RESOURCE_PREFIX)) {
                        continue;
                    }
                    String relative = entry.getName().substring(RESOURCE_PREFIX.length());
                    if (relative.equals("pack.mcmeta")) {
                        foundPackMeta = true;
                    }
                    if (!relative.isBlank()) {
                        resources.add(entry);
                    }
                }
                if (!foundPackMeta) {
                    throw new IOException("Missing " + RESOURCE_PREFIX + "pack.mcmeta in JAR");
                }
                for (JarEntry resource : resources) {
                    String relative = resource.getName().substring(RESOURCE_PREFIX.length());
                    Path output = destination.resolve(relative).normalize();
                    // An entry whose normalized path climbs out of the pack folder, for example
                    // through "..", aborts the whole install.
                    if (!output.startsWith(destination)) {
                        throw new IOException("Unsafe bundled datapack path: " + relative);
                    }
                    byte[] contents;
                    try (InputStream input = jar.getInputStream(resource)) {
                        contents = input.readAllBytes();
                    }
                    // Files whose bytes already match are skipped and not counted, so updated
                    // stays 0 when everything is current.
                    if (Files.isRegularFile(output) && Arrays.equals(Files.readAllBytes(output), contents)) {
                        continue;
                    }
                    Files.createDirectories(output.getParent());
                    // The temp file is created in the target's own directory, so the move is a
                    // rename on one file system and the target is never left half-written.
                    Path temp = Files.createTempFile(output.getParent(), ".waystones-", ".tmp");
                    try {
                        Files.write(temp, contents);
                        try {
                            Files.move(temp, output,
                                    StandardCopyOption.REPLACE_EXISTING,
                                    StandardCopyOption.ATOMIC_MOVE);
                        } catch (AtomicMoveNotSupportedException ex) {
                            // Same directory should support an atomic rename, but keep a
                            // safe fallback instead of failing startup on file-system quirks.
                            Files.move(temp, output, StandardCopyOption.REPLACE_EXISTING);
                        }
                    } finally {
                        // After a successful move the temp file is gone and this does nothing;
                        // after a failed write or move it removes the leftover.
                        Files.deleteIfExists(temp);
                    }
                    updated++;
                }
            }
            plugin.getLogger().info(updated == 0
                    ? "Spigot Waystones datapack is already installed."
                    : "Installed/updated " + updated + " Waystones datapack file(s) in " + destination);
        } catch (IOException | URISyntaxException | SecurityException ex) {
            plugin.getLogger().log(Level.SEVERE,
                    "Could not install Waystones datapack on Spigot (world untouched outside datapacks/waystones)",
                    ex);
        }
    }

    public static void activateSpigotDatapack(JavaPlugin plugin) {
        // The option defaults to true when config.yml omits it.
        if (!plugin.getConfig().getBoolean("auto-enable-advancements-datapack", true)) {
            plugin.getLogger().info("Automatic Waystones datapack activation is disabled in config.yml.");
            return;
        }
        // The first check waits 40 ticks; later checks are 20 ticks apart through scheduleCheck.
        Bukkit.getScheduler().runTaskLater(plugin, () -> verifyPack(plugin, 0, false, false), 40L);
    }

    private static void verifyPack(JavaPlugin plugin, int checks, boolean rescanRequested, boolean enableRequested) {
        if (Bukkit.getAdvancement(ADVANCEMENT) != null) {
            // Success is logged only on the first check or after an enable or rescan, so success
            // on a plain retry stays silent.
            if (checks == 0 || rescanRequested || enableRequested) {
                plugin.getLogger().info("Waystones advancement is loaded.");
            }
            return;
        }
        if (Bukkit.getWorlds().isEmpty()) {
            retryOrWarn(plugin, checks, rescanRequested, enableRequested, "No loaded world to check datapacks");
            return;
        }
        // Only the first loaded world's pack lists are consulted.
        World world = Bukkit.getWorlds().getFirst();
        boolean enabled = Bukkit.getDataPackManager().getEnabledDataPacks(world).stream()
                .anyMatch(DatapackLoader::isWaystonesPack);
        boolean disabled = Bukkit.getDataPackManager().getDisabledDataPacks(world).stream()
                .anyMatch(DatapackLoader::isWaystonesPack);

        // An enabled pack with no advancement gets no further action, only retries until
        // MAX_CHECKS.
        if (enabled) {
            retryOrWarn(plugin, checks, rescanRequested, enableRequested,
                    "Waystones datapack is enabled, but its advancement is not registered");
            return;
        }
        if (disabled && !enableRequested) {
            plugin.getLogger().info("Waystones Spigot datapack is disabled. Enabling it...");
            boolean dispatched;
            try {
                dispatched = Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        "minecraft:datapack enable \"" + PACK_ID + "\"");
            } catch (RuntimeException ex) {
                plugin.getLogger().log(Level.SEVERE, "Could not run the datapack enable command", ex);
                return;
            }
            if (!dispatched) {
                plugin.getLogger().warning("The datapack enable command was not dispatched.");
                return;
            }
            // enableRequested is now true, so a pack that still shows as disabled skips this
            // branch and falls through to retryOrWarn.
            scheduleCheck(plugin, checks + 1, rescanRequested, true);
            return;
        }
        /*
         * The pack is neither enabled nor disabled, so the server has not discovered it.
         * Try a single Minecraft data reload to pick it up during this startup.
         */
        if (!enabled && !disabled && !rescanRequested) {
            plugin.getLogger().info("New Waystones Spigot datapack not discovered yet, starting one Minecraft data rescan.");
            try {
                // The reload runs at most once per startup, because the next check is scheduled
                // with rescanRequested set to true.
                Bukkit.reloadData();
            } catch (RuntimeException ex) {
                plugin.getLogger().log(Level.WARNING,
                        "Spigot could not rescan datapacks in this startup", ex);
                return;
            }
            // Give the reload time to finish.
            scheduleCheck(plugin, checks + 1, true, enableRequested);
            return;
        }
        // Reached when the pack is still disabled after the enable command, or still undiscovered
        // after the one rescan.
        retryOrWarn(plugin, checks, rescanRequested, enableRequested,
                disabled ? "Waystones datapack still appears disabled after enable command"
                        : "Waystones datapack not discovered by the running server");
    }

    private static void scheduleCheck(JavaPlugin plugin, int checks, boolean rescanRequested, boolean enableRequested) {
        Bukkit.getScheduler().runTaskLater(plugin,
                () -> verifyPack(plugin, checks, rescanRequested, enableRequested), 20L);
    }

    /**
     * checks counts every attempt so far; only when it reaches MAX_CHECKS does the chain stop and
     * log the cause.
     */
    private static void retryOrWarn(JavaPlugin plugin, int checks, boolean rescanRequested, boolean enableRequested, String cause) {
        if (checks < MAX_CHECKS) {
            scheduleCheck(plugin, checks + 1, rescanRequested, enableRequested);
        } else {
            plugin.getLogger().warning(cause + ". Check /datapack list and startup logs. A restart may be required if Spigot cannot discover a pack installed after its initial scan.");
        }
    }

    private static boolean isWaystonesPack(DataPack pack) {
        // Only the key part is compared, not the namespace, against the "file/waystones" id.
        return PACK_ID.equals(pack.getKey().getKey());
    }
}
