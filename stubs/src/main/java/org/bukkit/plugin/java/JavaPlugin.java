/* Stand-in for the Bukkit server API: the base of a plug-in's main class, filled in by ConsoleServer. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    final Map<String, PluginCommand> commands = new HashMap<>();
    boolean enabled;
    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    void init(Server server, File dataFolder, Logger logger) { this.server = server; this.dataFolder = dataFolder; this.logger = logger; }

    public void onEnable() { }
    @Override public boolean isEnabled() { return enabled; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    /* Copies the jar's config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            // A jar with no config.yml gives a NullPointerException here, while Bukkit throws
            // IllegalArgumentException.
            Files.copy(in, file.toPath());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        // Only the file on disk is read, while Bukkit's reloadConfig also sets the jar's
        // config.yml as defaults for missing keys.
        try { config = new FileConfiguration(file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
