/* Stand-in server (Paper/Spigot cannot be had here): data packs, the datapack command and advancements. */
package standin;

import com.google.gson.JsonParser;

import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Stream;

import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.packs.DataPack;
import org.bukkit.packs.DataPackManager;

final class Packs implements DataPackManager {
    private record Pack(String id, Path root) implements DataPack {
        @Override
        public NamespacedKey getKey() {
            return new NamespacedKey("minecraft", id);
        }
    }

    private record Loaded(NamespacedKey getKey, Collection<String> getCriteria) implements Advancement {
    }

    private record Discovery(String namespace, LifecycleEventHandler<? super RegistrarEvent<DatapackRegistrar>> handler) {
    }

    private final StandinServer server;
    private final List<Discovery> discoveries = new ArrayList<>();
    private final Map<String, Pack> found = new LinkedHashMap<>();
    /**
     * Packs disabled in this run, by id; every other pack found is enabled.
     */
    private final Set<String> disabled = new HashSet<>();
    private final Map<NamespacedKey, Advancement> advancements = new HashMap<>();
    private boolean started;

    Packs(StandinServer server) {
        this.server = server;
    }

    /**
     * The lifecycle manager a Paper bootstrapper gets; data pack discovery is the only event here.
     */
    LifecycleEventManager lifecycle(String namespace) {
        return new LifecycleEventManager() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> void registerEventHandler(LifecycleEventType<E> type, LifecycleEventHandler<? super E> handler) {
                // Any other lifecycle event type is dropped without a call, where Paper registers
                // handlers for all its types, such as COMMANDS.
                if (type == LifecycleEvents.DATAPACK_DISCOVERY) {
                    discoveries.add(new Discovery(namespace,
                            (LifecycleEventHandler<? super RegistrarEvent<DatapackRegistrar>>) (Object) handler));
                }
            }
        };
    }

    /**
     * Finds the folder packs of the world and the packs plugins discover, then loads the advancements.
     */
    void scan(File worldFolder) {
        found.clear();
        // Only folders that hold pack.mcmeta count, where the game also loads zipped packs from
        // the datapacks folder.
        File[] folders = new File(worldFolder, "datapacks").listFiles(folder -> new File(folder, "pack.mcmeta").isFile());
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                found.put("file/" + folder.getName(), new Pack("file/" + folder.getName(), folder.toPath()));
            }
        }
        for (Discovery discovery : discoveries) {
            DatapackRegistrar registrar = (uri, id, configurer) -> discover(discovery.namespace() + "/" + id, uri, configurer);
            RegistrarEvent<DatapackRegistrar> event = () -> registrar;
            try {
                discovery.handler().run(event);
            } catch (RuntimeException ex) {
                server.logger.log(Level.SEVERE, "Data pack discovery of " + discovery.namespace() + " failed", ex);
            }
        }
        started = true;
        loadAdvancements();
    }

    private void discover(String id, URI uri, Consumer<DatapackRegistrar.Configurer> configurer) throws IOException {
        boolean[] autoEnable = {false};
        configurer.accept(new DatapackRegistrar.Configurer() {
            @Override
            public DatapackRegistrar.Configurer autoEnableOnServerStart(boolean enable) {
                autoEnable[0] = enable;
                return this;
            }
        });
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException alreadyOpen) {
                // Opened by an earlier scan.
            }
        }
        if (!autoEnable[0] && !started) {
            disabled.add(id);
        }
        found.put(id, new Pack(id, Path.of(uri)));
    }

    /**
     * Each data/NAMESPACE/advancement/NAME.json of an enabled pack is the advancement NAMESPACE:NAME.
     */
    private void loadAdvancements() {
        advancements.clear();
        for (Pack pack : packs(true)) {
            Path data = pack.root().resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                    Path relative = data.relativize(file);
                    if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals("advancement")) {
                        continue;
                    }
                    String name = relative.subpath(2, relative.getNameCount()).toString();
                    NamespacedKey key = new NamespacedKey(relative.getName(0).toString(),
                            name.substring(0, name.length() - ".json".length()));
                    Set<String> criteria = JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                            .getAsJsonObject("criteria").keySet();
                    advancements.put(key, new Loaded(key, Set.copyOf(criteria)));
                }
            } catch (IOException | RuntimeException ex) {
                server.logger.log(Level.SEVERE, "Could not load the advancements of data pack " + pack.id(), ex);
            }
        }
    }

    Advancement advancement(NamespacedKey key) {
        return advancements.get(key);
    }

    private List<Pack> packs(boolean enabled) {
        return found.values().stream().filter(pack -> disabled.contains(pack.id()) != enabled).toList();
    }

    @Override
    public Collection<DataPack> getEnabledDataPacks(World world) {
        // The world argument is ignored, so every world shares one set of packs here.
        return List.copyOf(packs(true));
    }

    @Override
    public Collection<DataPack> getDisabledDataPacks(World world) {
        return List.copyOf(packs(false));
    }

    /**
     * "datapack list", "datapack enable ID" and "datapack disable ID", with or without "minecraft:".
     */
    void command(List<String> words) {
        String action = words.size() > 1 ? words.get(1) : "list";
        // Any further words, such as the game's first or last placement options, are ignored.
        String id = words.size() > 2 ? words.get(2) : "";
        if (action.equals("list")) {
            server.logger.info("Enabled data packs: " + ids(getEnabledDataPacks(null)));
            server.logger.info("Disabled data packs: " + ids(getDisabledDataPacks(null)));
        } else if (!found.containsKey(id)) {
            server.logger.warning("Unknown data pack '" + id + "'");
        } else if (action.equals("enable") ? disabled.remove(id) : action.equals("disable") && disabled.add(id)) {
            // Only the advancements are reloaded, where the game's datapack command reloads all
            // the data of the enabled packs.
            loadAdvancements();
            server.logger.info("Data pack " + id + ": " + action + "d");
        } else {
            server.logger.warning("Data pack " + id + " is unchanged by '" + action + "'");
        }
    }

    private static List<String> ids(Collection<DataPack> packs) {
        return packs.stream().map(pack -> pack.getKey().getKey()).toList();
    }
}
