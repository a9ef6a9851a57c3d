/* Part of the stand-in for the Paper server: not the real server, a plain one that lets BribeRia run. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: loads plugins through their plugin.yml, dispatches commands and events, keeps worlds and
 * players, ticks the scheduler. Every line it shows goes to the output it was given; lines that tell of
 * a fault start with "[ERROR]".
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    public static final String DEFAULT_WORLD = "world";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File folder;
    private final Consumer<String> out;
    private final Map<String, StandInWorld> worlds = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new TreeMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = message -> print("[console] ", message);
    private long currentTick;

    private record Registered(Listener listener, Method method, EventHandler how) {}

    private static final class Task implements BukkitTask {
        final Runnable body;
        final long period;
        long next;

        Task(Runnable body, long next, long period) {
            this.body = body;
            this.next = next;
            this.period = period;
        }
    }

    /** A server whose folder holds plugins/&lt;name&gt; data folders and the saved worlds and players. */
    public StandInServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        world(DEFAULT_WORLD);
        Bukkit.setServer(this);
        loadWorlds();
    }

    private File savedFile() {
        return new File(folder, "standin-worlds.json");
    }

    private void loadWorlds() {
        if (!savedFile().exists()) return;
        try {
            JsonObject saved = GSON.fromJson(Files.readString(savedFile().toPath()), JsonObject.class);
            saved.getAsJsonObject("worlds").entrySet().forEach(e -> world(e.getKey()).load(e.getValue().getAsJsonArray()));
            saved.getAsJsonArray("players").forEach(name -> {
                StandInPlayer p = new StandInPlayer(this, name.getAsString(), offlineId(name.getAsString()));
                p.playedBefore = true;
                players.put(p.getName().toLowerCase(Locale.ROOT), p);
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void saveWorlds() {
        JsonObject saved = new JsonObject();
        JsonObject worldsJson = new JsonObject();
        worlds.forEach((name, world) -> worldsJson.add(name, world.save()));
        saved.add("worlds", worldsJson);
        JsonArray names = new JsonArray();
        players.values().forEach(p -> names.add(p.getName()));
        saved.add("players", names);
        try {
            Files.writeString(savedFile().toPath(), GSON.toJson(saved));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Prints a message a line at a time behind the prefix, with the colour codes taken out. */
    void print(String prefix, String message) {
        for (String line : message.replaceAll("\u00a7.", "").split("\n")) {
            out.accept(prefix + line);
        }
    }

    private void error(String what, Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        print("[ERROR] ", what + "\n" + trace);
    }

    StandInWorld world(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    // ===== Plugins =====

    /** Loads the plugin in that jar or classes folder: reads its plugin.yml, creates its main class, enables it. */
    public JavaPlugin load(File jarOrFolder) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException("No plugin.yml in " + jarOrFolder);
        Map<String, Object> description;
        try (InputStream in = yml.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new LinkedHashMap<>();
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            for (Object key : map.keySet()) {
                // Only the command names are read from plugin.yml: aliases, permission and usage
                // are ignored here, while Bukkit registers aliases and keeps the permission and
                // usage on the command.
                PluginCommand command = new PluginCommand(key.toString());
                own.put(command.getName(), command);
                commands.put(command.getName(), command);
                commands.put(name.toLowerCase(Locale.ROOT) + ":" + command.getName(), command);
            }
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), logger(name), own);
        plugins.add(plugin);
        // onEnable is called straight away with no onLoad call first, unlike Bukkit, which calls
        // onLoad on each plugin before it enables any.
        plugin.onEnable();
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] ", record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    /** Disables the plugins, last loaded first, and saves the worlds and the players seen. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            plugins.get(i).onDisable();
        }
        // Only the plugin list is emptied: listeners and timer tasks stay registered, whereas
        // Bukkit unregisters a disabled plugin's listeners and cancels its tasks.
        plugins.clear();
        saveWorlds();
    }

    // ===== Server =====

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer p = known(id);
        return p != null && p.online ? p : null;
    }

    private StandInPlayer known(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer p = players.get(name.toLowerCase(Locale.ROOT));
        // An unknown name always gets the offline-mode id with no lookup, whereas an online-mode
        // Bukkit server may ask the profile service for the real id.
        return p != null ? p : new StandInPlayer(this, name, offlineId(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer p = known(id);
        return p != null ? p : new StandInPlayer(this, null, id);
    }

    /** The id an offline-mode server gives a name. */
    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override
    public World getWorld(String name) {
        // The lookup is case-sensitive here, while CraftBukkit keys worlds by lower-cased name, so
        // "World" and "world" find the same world there.
        return worlds.get(name);
    }

    // ===== Events =====

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler how = method.getAnnotation(EventHandler.class);
            if (how == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Registered(listener, method, how));
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Registered> called = new ArrayList<>();
        for (Registered r : handlers) {
            if (r.method.getParameterTypes()[0].isInstance(event)) called.add(r);
        }
        called.sort(Comparator.comparing(r -> r.how.priority()));
        for (Registered r : called) {
            if (r.how.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                error("Could not pass " + event.getClass().getSimpleName() + " to " + r.listener.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls the event and tells whether it went through. */
    boolean happens(Event event) {
        callEvent(event);
        return !(event instanceof Cancellable c && c.isCancelled());
    }

    // ===== Scheduler =====

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    /** Runs n ticks: each runs the tasks that are due. */
    public void tick(int n) {
        // Ticks pass only when this is called, with no clock of their own, while a real server
        // ticks about twenty times a second by itself.
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.next > currentTick) continue;
                t.next += t.period;
                try {
                    t.body.run();
                } catch (RuntimeException e) {
                    error("Task failed", e);
                }
            }
        }
    }

    // ===== Commands =====

    /** Runs a command line (without the slash) as the sender; the executor gets the label without a namespace. */
    void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String typed = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(typed);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String label = typed.substring(typed.indexOf(':') + 1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            // The executor is called with no permission check and its result is ignored; Bukkit's
            // PluginCommand tests the permission first and sends the usage text when the executor
            // returns false.
            command.getExecutor().onCommand(sender, command, label, args);
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            error("Unhandled exception executing command '" + commandLine + "'", e);
        }
    }

    /** Every command label, plain and namespaced. */
    List<String> labels() {
        return new ArrayList<>(commands.keySet());
    }

    CommandSender console() {
        return console;
    }

    StandInPlayer player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    StandInPlayer join(String name) {
        StandInPlayer p = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StandInPlayer(this, name, offlineId(name)));
        p.online = true;
        p.playedBefore = true;
        p.world = world(DEFAULT_WORLD);
        return p;
    }

    /** Runs one console line (see Console). */
    public void run(String line) {
        try {
            Console.run(this, line);
        } catch (RuntimeException e) {
            error("Could not run the line: " + line, e);
        }
    }
}
