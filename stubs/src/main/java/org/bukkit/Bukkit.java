/* Stand-in for the Bukkit server API: static access to the running server. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;
    private Bukkit() { }

    /**
     * Each call replaces the server here, while Bukkit's own setServer refuses a second one.
     */
    public static void setServer(Server running) { server = running; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
