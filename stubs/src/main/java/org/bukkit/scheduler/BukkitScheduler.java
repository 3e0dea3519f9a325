/* Stand-in for the Bukkit server API: runs tasks on the server's thread. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /* Queued, and run after the typed line that queued it. */
    void runTask(Plugin plugin, Runnable task);
}
