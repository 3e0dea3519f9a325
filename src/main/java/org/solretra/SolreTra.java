/*
 * Central plugin object: it loads the config, builds the shared ChatRenderer and wires the chat
 * listener and one executor for all eight commands. Chat and commands both go through allowed for
 * the per-player cooldown and then through broadcast. broadcast cleans the text, picks listeners
 * by visibility, world and radius, and hands each one to the renderer. lastMessage is the shared
 * cooldown state, and forget trims it when a player quits.
 */
package org.solretra;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class SolreTra extends JavaPlugin {
    /**
     * Epoch milliseconds of each player's last accepted message.
     */
    private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();
    private ChatRenderer renderer;

    @Override public void onEnable() {
        saveDefaultConfig();
        renderer = new ChatRenderer(this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        RpCommands commands = new RpCommands(this);
        for (String name : new String[]{"me", "do", "try", "s", "whisper", "ooc", "roll", "solretra"}) getCommand(name).setExecutor(commands);
        getLogger().info("SolreTra enabled.");
    }

    public String text(String path, String fallback) { return ChatColor.translateAlternateColorCodes('&', getConfig().getString(path, fallback)); }
    public boolean allowed(Player player) {
        long cooldown = Math.max(0, getConfig().getLong("cooldown-ms", 0));
        long now = System.currentTimeMillis();
        Long previous = lastMessage.get(player.getUniqueId());
        // A refused attempt leaves the stored time alone, so the wait runs from the last accepted
        // message: with cooldown 1000, last 5000 and now 5600, 600 < 1000 refuses.
        if (cooldown > 0 && previous != null && now - previous < cooldown && !player.hasPermission("solretra.cooldown.bypass")) {
            player.sendMessage(text("messages.cooldown", "&cPlease wait before sending another message.")); return false;
        }
        lastMessage.put(player.getUniqueId(), now); return true;
    }
    public void forget(Player player) { lastMessage.remove(player.getUniqueId()); }
    /**
     * Section signs become spaces and control characters are dropped before stripColor and trim
     * run.
     */
    public String clean(String value) { return ChatColor.stripColor(value.replace('\u00A7', ' ').replaceAll("[\\p{Cntrl}]", "")).trim(); }
    public void broadcast(Player sender, String mode, String message, double radius, boolean global) {
        // try is exempt from cleaning and this limit: RpCommands cleans the player's text itself and
        // appends the coloured result text after its own length check.
        if (!mode.equals("try")) message = clean(message);
        if (message.isEmpty()) { sender.sendMessage(text("messages.empty", "&cMessage cannot be empty.")); return; }
        if (!mode.equals("try") && message.length() > Math.max(1, getConfig().getInt("max-message-length", 256))) { sender.sendMessage(text("messages.too-long", "&cMessage is too long.")); return; }
        Location at = sender.getLocation();
        // Radius is clamped to 0–100000 and compared squared: at 58, limit² is 3364, so a listener
        // 60 blocks away (3600) is skipped.
        double limit = Math.max(0, Math.min(radius, 100000));
        int others = 0;
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if ((!viewer.equals(sender) && !viewer.canSee(sender)) || (!global && (!viewer.getWorld().equals(at.getWorld()) || viewer.getLocation().distanceSquared(at) > limit * limit))) continue;
            // The sender sees their own line but is not counted, so others only counts other
            // players and drives the nobody-heard notice below.
            renderer.send(sender, viewer, mode, message); if (!viewer.equals(sender)) others++;
        }
        if (!global && others == 0 && getConfig().getBoolean("notify-nobody-heard", true)) sender.sendMessage(text("messages.nobody-heard", "&7Nobody hears you."));
        if (getConfig().getBoolean("log-to-console", true)) getLogger().info("[" + mode + "] " + sender.getName() + ": " + message);
    }
    public double radius() { return Math.max(0, getConfig().getDouble("local-radius", 58)); }
}
