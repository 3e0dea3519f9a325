/*
 * Stand-in for the Bukkit server API: the console server, the host's part and no more. It loads
 * plug-ins by their plugin.yml, enables them, then takes typed lines in place of players and prints
 * one line for each thing a player or the console gets, the receiver's name first.
 */
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer implements Server, PluginManager, BukkitScheduler {
    private record Registered(Listener listener, Method method, EventHandler settings) { }

    private final File folder;
    private final Consumer<String> out;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, Online> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    /* Each permission's default from the first plugin.yml that declares it; undeclared ones are the ops'. */
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { out.accept("CONSOLE: " + message); }
        // The console passes every check here, even a permission declared with default: false,
        // which Bukkit's console would not hold.
        @Override public boolean hasPermission(String permission) { return true; }
    };

    public ConsoleServer(File folder, Consumer<String> out) { this.folder = folder; this.out = out; Bukkit.setServer(this); }

    /* Run in a folder whose plugins/ holds the plug-in jars; typed lines come from standard input. */
    public static void main(String[] args) throws Exception {
        PrintStream print = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        ConsoleServer server = new ConsoleServer(new File("."), print::println);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, ConsoleServer.class.getClassLoader());
            try (InputStream descriptor = loader.findResource("plugin.yml").openStream()) { server.load(descriptor, loader); }
        }
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) server.type(line);
    }

    /* Creates the plug-in's main class from its plugin.yml; its data folder is plugins/NAME. */
    @SuppressWarnings("unchecked")
    public void load(InputStream descriptor, ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(descriptor);
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet().forEach(command -> plugin.commands.put(command, new PluginCommand(command)));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((permission, settings) -> permissionDefaults.putIfAbsent(permission, String.valueOf(settings.getOrDefault("default", "op"))));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.accept(record.getLevel() + " [" + name + "] " + record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        plugin.init(this, new File(folder, "plugins/" + name), logger);
        plugins.put(name, plugin);
    }

    public void enable() { for (JavaPlugin plugin : plugins.values()) { plugin.enabled = true; plugin.onEnable(); } }

    /* One typed line, then the tasks that it queued. */
    public void type(String line) {
        String[] words = line.trim().split(" +");
        int colon = line.indexOf(": ");
        switch (words[0]) {
            case "join" -> {
                double[] at = {0, 64, 0};
                for (int i = 3; i < Math.min(words.length, 6); i++) at[i - 3] = Double.parseDouble(words[i]);
                players.put(words[1], new Online(words[1], worlds.computeIfAbsent(words.length > 2 ? words[2] : "world", World::new), at));
            }
            case "quit" -> { Online player = players.get(words[1]); call(new PlayerQuitEvent(player)); players.remove(words[1]); player.online = false; }
            case "op" -> ops.add(words[1]);
            case "hide" -> players.get(words[1]).hidden.add(words[2]);
            default -> {
                Online player = colon > 0 ? players.get(line.substring(0, colon)) : null;
                String text = player == null ? line : line.substring(colon + 2);
                if (text.startsWith("/")) command(player == null ? console : player, text.substring(1));
                else if (player == null) console.sendMessage("Unknown line.");
                else chat(player, text);
            }
        }
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    private void chat(Online player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        call(event);
        // Uncancelled chat reaches every online player as <name> text and is never logged, while
        // Bukkit uses the event's format and recipients and also prints the line to the console.
        if (!event.isCancelled()) for (Online listener : players.values()) listener.sendMessage("<" + player.getName() + "> " + text);
    }

    private void command(CommandSender sender, String typed) {
        String[] words = typed.trim().split(" +");
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.commands.get(words[0]);
            // The first plug-in in load order that declares the name takes it, with no aliases and
            // no check of the command's plugin.yml permission, unlike Bukkit.
            if (command != null) { command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)); return; }
        }
        sender.sendMessage("Unknown command.");
    }

    private void call(Object event) {
        for (Registered handler : handlers) {
            // Handlers run at once on the thread that typed the line, whereas Bukkit fires player
            // chat off the main thread.
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.settings().ignoreCancelled() && event instanceof AsyncPlayerChatEvent chat && chat.isCancelled()) continue;
            // A throwing handler stops the whole line here, while Bukkit logs the failure and goes
            // on to the next handler.
            try { handler.method().invoke(handler.listener(), event); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return players.values(); }
    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public boolean isPluginEnabled(String name) { Plugin plugin = plugins.get(name); return plugin != null && plugin.isEnabled(); }
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found and the plugin argument is ignored, while Bukkit also
        // registers non-public @EventHandler methods declared in the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null) handlers.add(new Registered(listener, method, settings));
        }
        handlers.sort((a, b) -> a.settings().priority().compareTo(b.settings().priority()));
    }
    /**
     * Queued tasks run when the current typed line ends, not on a later server tick.
     */
    @Override public void runTask(Plugin plugin, Runnable task) { tasks.add(task); }

    private final class Online implements Player {
        private final String name;
        private final World world;
        private final double[] at;
        private final Set<String> hidden = new HashSet<>();
        private int food = 20;
        private boolean online = true;

        Online(String name, World world, double[] at) { this.name = name; this.world = world; this.at = at; }

        @Override public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
        @Override public String getName() { return name; }
        @Override public World getWorld() { return world; }
        @Override public Location getLocation() { return new Location(world, at[0], at[1], at[2]); }
        @Override public boolean isOnline() { return online; }
        @Override public boolean canSee(Player other) { return !hidden.contains(other.getName()); }
        @Override public void sendMessage(String message) { out.accept(name + ": " + message); }
        @Override public boolean hasPermission(String permission) {
            boolean op = ops.contains(name);
            // Only true, op and not op are read and any other default denies, while Bukkit also
            // accepts spellings such as notop and admin.
            return switch (permissionDefaults.getOrDefault(permission, "op")) { case "true" -> true; case "op" -> op; case "not op" -> !op; default -> false; };
        }
        @Override public int getFoodLevel() { return food; }
        @Override public void setFoodLevel(int level) { food = level; }
        @Override public Spigot spigot() { return component -> out.accept(name + ": " + ComponentSerializer.toString(component)); }
        @Override public void playSound(Location where, String sound, float volume, float pitch) { out.accept(name + ": sound " + sound + " " + volume + " " + pitch + " at " + where); }
        @Override public void spawnParticle(Particle particle, Location where, int count, double offsetX, double offsetY, double offsetZ, double extra) { out.accept(name + ": particles " + particle + " x" + count + " at " + where); }
        @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { out.accept(name + ": title " + title + " / " + subtitle); }
    }
}
