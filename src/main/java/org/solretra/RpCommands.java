/*
 * Handles /solretra reload and the roleplay commands me, do, try, s, whisper, ooc and roll. Each
 * roleplay command must pass permission, feature toggle, argument and length checks, the cooldown
 * and any food cost. It is then sent as local chat, using its own name as the format mode and a
 * radius scaled per command.
 */
package org.solretra;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class RpCommands implements CommandExecutor {
    private final SolreTra plugin;
    public RpCommands(SolreTra plugin) { this.plugin = plugin; }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String root = command.getName().toLowerCase(Locale.ROOT);
        if (root.equals("solretra")) {
            // Without the admin permission, the usage line is shown instead of a refusal.
            if (args.length == 1 && args[0].equalsIgnoreCase("reload") && sender.hasPermission("solretra.admin")) {
                plugin.reloadConfig();
                sender.sendMessage(plugin.text("messages.reloaded", "&aSolreTra configuration reloaded."));
            } else sender.sendMessage("/solretra reload (solretra.admin)");
            return true;
        }
        if (!(sender instanceof Player player)) { sender.sendMessage("Players only."); return true; }
        if (!player.hasPermission("solretra." + root)) { player.sendMessage(plugin.text("messages.no-permission", "&cYou do not have permission.")); return true; }
        if (!plugin.getConfig().getBoolean("features." + root, true)) { player.sendMessage(plugin.text("messages.disabled", "&cThis feature is disabled.")); return true; }
        String message = String.join(" ", args).trim();
        // Roll skips this check because it takes no text; the rule below rejects any arguments to
        // it.
        if (!root.equals("roll") && plugin.clean(message).isEmpty()) { player.sendMessage("/" + label + " <message>"); return true; }
        if (root.equals("roll") && args.length != 0) { player.sendMessage("/" + label); return true; }
        if (message.length() > Math.max(1, plugin.getConfig().getInt("max-message-length", 256))) { player.sendMessage(plugin.text("messages.too-long", "&cMessage is too long.")); return true; }
        // The cost is clamped to 0–20, the range of the food bar.
        int shoutCost = Math.max(0, Math.min(20, plugin.getConfig().getInt("shout.food-cost", 1)));
        if (root.equals("s") && player.getFoodLevel() < shoutCost) { player.sendMessage(plugin.text("messages.not-enough-food", "&cYou are too hungry to shout.")); return true; }
        if (!plugin.allowed(player)) return true;
        // Food is taken only after allowed passes, so a cooldown refusal costs no hunger.
        if (root.equals("s")) player.setFoodLevel(player.getFoodLevel() - shoutCost);
        // The result text is appended after the length check to the player's text, cleaned here,
        // and broadcast leaves try alone, so the configured text keeps its colour.
        if (root.equals("try")) message = plugin.clean(message) + " " + (ThreadLocalRandom.current().nextBoolean() ? plugin.text("messages.try-success", "&a(success)") : plugin.text("messages.try-failure", "&c(failure)"));
        // nextInt(1, 101) yields 1 to 100 inclusive and replaces the empty message.
        if (root.equals("roll")) message = String.valueOf(ThreadLocalRandom.current().nextInt(1, 101));
        // With the default local radius of 58, a shout reaches 174 blocks, a whisper 14.5 and
        // other commands 58.
        double multiplier = root.equals("s") ? Math.max(0, plugin.getConfig().getDouble("shout.radius-multiplier", 3)) : root.equals("whisper") ? Math.max(0, plugin.getConfig().getDouble("whisper.radius-multiplier", 0.25)) : 1;
        plugin.broadcast(player, root, message, plugin.radius() * multiplier, false);
        return true;
    }
}
