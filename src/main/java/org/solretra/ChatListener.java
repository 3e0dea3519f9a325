/*
 * Takes over ordinary chat by cancelling the async chat event. It then decides local or global on
 * the main server thread, validates the text and hands it to SolreTra.broadcast. Quitting clears the
 * player's cooldown entry.
 */
package org.solretra;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class ChatListener implements Listener {
    private final SolreTra plugin;
    public ChatListener(SolreTra plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // While a plugin named ChatViramble is enabled, the event is left untouched.
        if (Bukkit.getPluginManager().isPluginEnabled("ChatViramble")) return;
        event.setCancelled(true);
        Player sender = event.getPlayer();
        String message = event.getMessage();
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The sender may leave before the scheduled task runs.
            if (!sender.isOnline()) return;
            // A leading ! makes the message global: "! hi" becomes "hi" and ignores world and
            // radius.
            boolean global = message.startsWith("!");
            String text = global ? message.substring(1).trim() : message;
            if (plugin.clean(text).isEmpty()) { sender.sendMessage(plugin.text("messages.empty", "&cMessage cannot be empty.")); return; }
            if (plugin.clean(text).length() > Math.max(1, plugin.getConfig().getInt("max-message-length", 256))) { sender.sendMessage(plugin.text("messages.too-long", "&cMessage is too long.")); return; }
            // Empty and length checks run before allowed, so rejected text does not start the
            // cooldown.
            if (plugin.allowed(sender)) plugin.broadcast(sender, global ? "global" : "local", text, plugin.radius(), global);
        });
    }
    @EventHandler public void onQuit(PlayerQuitEvent event) { plugin.forget(event.getPlayer()); }
}
