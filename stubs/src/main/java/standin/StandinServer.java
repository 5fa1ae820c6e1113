/* Stand-in server (Paper/Spigot cannot be had here): loads the plugins, the worlds and their data packs. */
package standin;

import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.packs.DataPackManager;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

final class StandinServer implements Server {
    /**
     * In Spigot mode a plugin finds no Paper class, as on a Spigot server.
     */
    private static final class PluginClassLoader extends URLClassLoader {
        private final boolean spigot;

        PluginClassLoader(URL jar, boolean spigot) {
            super(new URL[] {jar}, StandinServer.class.getClassLoader());
            this.spigot = spigot;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (spigot && name.startsWith("io.papermc.")) {
                throw new ClassNotFoundException(name + " (a Spigot server has no Paper classes)");
            }
            return super.loadClass(name, resolve);
        }
    }

    final boolean spigot;
    final PrintStream out;
    final Logger logger;
    final Scheduler scheduler;
    final Events events;
    final Packs packs = new Packs(this);
    final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Thread mainThread = Thread.currentThread();
    private final CommandSender console = new CommandSender() {
    };
    String level;

    StandinServer(boolean spigot, PrintStream out) {
        this.spigot = spigot;
        this.out = out;
        this.logger = Log.create(out, null);
        this.scheduler = new Scheduler(logger);
        this.events = new Events(logger);
    }

    void print(String line) {
        out.println(line);
    }

    /**
     * As a server starts: plugins are created and loaded, then the worlds and packs, then plugins enabled.
     */
    void start() throws IOException {
        Bukkit.setServer(this);
        Properties properties = new Properties();
        if (Files.isRegularFile(Path.of("server.properties"))) {
            try (InputStream input = Files.newInputStream(Path.of("server.properties"))) {
                properties.load(input);
            }
        }
        level = properties.getProperty("level-name", "world");
        logger.info("Starting the stand-in server in " + (spigot ? "Spigot" : "Paper") + " mode");
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            // Plugins load and enable in jar-name order, and depend, softdepend and loadbefore are
            // never read from the descriptions, unlike on Bukkit, which orders plugins by them.
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    load(jar);
                } catch (Exception | LinkageError ex) {
                    logger.log(Level.SEVERE, "Could not load " + jar, ex);
                }
            }
        }
        for (String name : List.of(level, level + "_nether", level + "_the_end")) {
            worlds.put(name, new StandinWorld(this, name));
        }
        packs.scan(new File(level));
        // The load key is not read, so a plugin that asks to be enabled at STARTUP is still
        // enabled only after the worlds are made.
        for (JavaPlugin plugin : List.copyOf(plugins)) {
            logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.onEnable();
            } catch (RuntimeException | LinkageError ex) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), ex);
                disable(plugin);
            }
        }
        logger.info("Done: reading console commands");
    }

    /**
     * Paper mode reads paper-plugin.yml and runs its bootstrapper and loader; both modes fall back to plugin.yml.
     */
    private void load(File file) throws Exception {
        Map<String, Object> description;
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = spigot ? null : jar.getEntry("paper-plugin.yml");
            try (InputStream input = jar.getInputStream(entry != null ? entry : jar.getEntry("plugin.yml"))) {
                description = new Yaml().load(input);
            }
        }
        String name = String.valueOf(description.get("name"));
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL(), spigot);
        if (!spigot && description.get("bootstrapper") instanceof String bootstrapper) {
            PluginBootstrap bootstrap = (PluginBootstrap) create(loader, bootstrapper);
            bootstrap.bootstrap(() -> packs.lifecycle(name.toLowerCase(Locale.ROOT)));
        }
        if (!spigot && description.get("loader") instanceof String pluginLoader) {
            ((PluginLoader) create(loader, pluginLoader)).classloader(new PluginClasspathBuilder() {
            });
        }
        JavaPlugin plugin = (JavaPlugin) create(loader, String.valueOf(description.get("main")));
        plugin.init(new PluginDescriptionFile(name, String.valueOf(description.get("version"))),
                new File("plugins", name), Log.create(out, name));
        logger.info("Loading " + name + " v" + plugin.getDescription().getVersion());
        plugin.onLoad();
        plugins.add(plugin);
    }

    private static Object create(ClassLoader loader, String className) throws ReflectiveOperationException {
        Constructor<?> constructor = Class.forName(className, true, loader).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private void disable(JavaPlugin plugin) {
        logger.info("Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (RuntimeException | LinkageError ex) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
        }
        events.unregister(plugin);
        scheduler.cancel(plugin);
        plugins.remove(plugin);
    }

    void stop() throws IOException {
        for (JavaPlugin plugin : List.copyOf(plugins)) {
            disable(plugin);
        }
        for (StandinWorld world : worlds.values()) {
            world.save();
        }
        logger.info("Stopped");
    }

    @Override
    public File getWorldContainer() {
        return new File(".");
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return events;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new StandinInventory(holder, size, title);
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    List<Recipe> recipes() {
        return List.copyOf(recipes.values());
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        return recipe instanceof Keyed keyed && recipes.putIfAbsent(keyed.getKey(), recipe) == null;
    }

    @Override
    public Advancement getAdvancement(NamespacedKey key) {
        return packs.advancement(key);
    }

    @Override
    public DataPackManager getDataPackManager() {
        return packs;
    }

    /**
     * Only the datapack command is known here.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        List<String> words = Console.split(commandLine.startsWith("/") ? commandLine.substring(1) : commandLine);
        // Any other command, a plugin's included, returns false without running and without a
        // message, where a server runs it or tells the sender that the command is unknown.
        if (words.isEmpty() || !words.get(0).replaceFirst("^minecraft:", "").equals("datapack")) {
            return false;
        }
        packs.command(words);
        return true;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    /**
     * As a vanilla reload: the packs are looked for again and the recipes plugins added are gone.
     */
    @Override
    public void reloadData() {
        recipes.clear();
        packs.scan(new File(level));
        logger.info("Reloaded the data packs; the recipes plugins added are gone");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
