/* Stand-in for the Bukkit server API: finds plug-ins and registers their listeners. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);
    boolean isPluginEnabled(String name);
    /* Each public @EventHandler method of the listener, called by priority. */
    void registerEvents(Listener listener, Plugin plugin);
}
