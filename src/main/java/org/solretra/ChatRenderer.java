/*
 * Builds one chat line per listener as bungee components. It fills the format for the mode with
 * the BcRP tag, a hoverable player name and the message, highlights mentions of that listener, and
 * then plays the mention effects. SolreTra.broadcast calls send once per recipient, so formatting,
 * mention detection and effects are worked out separately for each of them.
 */
package org.solretra;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public final class ChatRenderer {
    private final SolreTra plugin;

    public ChatRenderer(SolreTra plugin) {
        this.plugin = plugin;
    }

    public void send(Player actualSender, Player audience, String mode, String message) {
        // The mode picks formats.<mode>, for example formats.local or formats.whisper; the
        // fallback applies when that key is absent.
        String format = plugin.text("formats." + mode, "&7%player%: &f%message%");
        String tag = BcRpBridge.tag(actualSender.getUniqueId());
        // Without an explicit %bcrp% placeholder, the tag goes directly before the name.
        if (!format.contains("%bcrp%")) format = format.replace("%player%", "%bcrp%%player%");

        // Walk the placeholders, carrying the last active color codes into each following segment.
        Matcher matcher = Pattern.compile("%bcrp%|%player%|%message%").matcher(format);
        TextComponent output = new TextComponent();
        String activeColors = "";
        int index = 0;
        boolean hadMention = false;

        while (matcher.find()) {
            String literal = format.substring(index, matcher.start());
            addLegacy(output, activeColors + literal);
            // Colors are carried only from format literals. With §7%player%: §f%message%, the name
            // inherits §7 and the message §f, because each literal is prefixed with the colors
            // active before it.
            activeColors = ChatColor.getLastColors(activeColors + literal);
            switch (matcher.group()) {
                case "%bcrp%" -> {
                    if (!tag.isEmpty()) addLegacy(output, tag);
                }
                case "%player%" -> {
                    TextComponent name = new TextComponent();
                    // The name is its own child component, so the hover covers only the name.
                    addLegacy(name, activeColors + actualSender.getName());
                    if (plugin.getConfig().getBoolean("hover.enabled", true)) {
                        // %player% and %world% are filled in before the legacy codes are parsed
                        // into the hover text.
                        String hover = plugin.text("hover.text", "&bPlayer: &f%player%")
                                .replace("%player%", actualSender.getName())
                                .replace("%world%", actualSender.getWorld().getName());
                        name.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(hover))));
                    }
                    output.addExtra(name);
                }
                default -> {
                    // Matches @ plus this listener's name in any case, as long as it does not
                    // touch letters, digits or _. For Alex, "hi @alex!" matches, but "@Alexander"
                    // and "x@Alex" do not.
                    Matcher mention = Pattern.compile("(?i)(?<![A-Za-z0-9_])@"
                            + Pattern.quote(audience.getName()) + "(?![A-Za-z0-9_])").matcher(message);
                    if (plugin.getConfig().getBoolean("mentions.enabled", true) && mention.find()) {
                        hadMention = true;
                        String color = plugin.text("mentions.color", "&d");
                        int copied = 0;
                        do {
                            // Text between matches gets the carried colors back, so the mention
                            // color does not run into the rest of the message.
                            addLegacy(output, activeColors + message.substring(copied, mention.start()));
                            addLegacy(output, color + mention.group());
                            copied = mention.end();
                        } while (mention.find());
                        addLegacy(output, activeColors + message.substring(copied));
                    } else {
                        addLegacy(output, activeColors + message);
                    }
                }
            }
            index = matcher.end();
        }

        addLegacy(output, activeColors + format.substring(index));
        audience.spigot().sendMessage(output);
        // Effects fire only for other players, not when senders name themselves.
        if (hadMention && !audience.equals(actualSender)) notifyMention(audience, actualSender);
    }

    private void addLegacy(TextComponent target, String legacy) {
        // fromLegacyText splits the string at each color code into separate components.
        for (BaseComponent component : TextComponent.fromLegacyText(legacy)) target.addExtra(component);
    }

    private void notifyMention(Player audience, Player sender) {
        if (plugin.getConfig().getBoolean("mentions.sound.enabled", true)) {
            try {
                String sound = plugin.getConfig().getString("mentions.sound.name", "entity.experience_orb.pickup");
                // Volume is clamped to 0–10 and pitch to 0–2. An IllegalArgumentException here
                // only logs a warning, and the particle and title steps still run.
                float volume = (float) Math.max(0, Math.min(10, plugin.getConfig().getDouble("mentions.sound.volume", 1)));
                float pitch = (float) Math.max(0, Math.min(2, plugin.getConfig().getDouble("mentions.sound.pitch", 1)));
                audience.playSound(audience.getLocation(), sound, volume, pitch);
            } catch (IllegalArgumentException invalidSound) {
                plugin.getLogger().warning("Invalid mention sound settings.");
            }
        }
        if (plugin.getConfig().getBoolean("mentions.particles.enabled", true)) {
            try {
                Particle particle = Particle.valueOf(plugin.getConfig().getString("mentions.particles.type", "HEART").toUpperCase(Locale.ROOT));
                int count = Math.max(0, Math.min(20, plugin.getConfig().getInt("mentions.particles.count", 3)));
                // Only particles that need no extra data are spawned. The count is clamped to
                // 0–20, and they appear two blocks above the listener's feet with small offsets.
                if (particle.getDataType() == Void.class && count > 0) {
                    audience.spawnParticle(particle, audience.getLocation().add(0, 2, 0), count, 0.3, 0.2, 0.3, 0);
                }
            } catch (IllegalArgumentException invalidParticle) {
                plugin.getLogger().warning("Invalid mention particle type.");
            }
        }
        if (plugin.getConfig().getBoolean("mentions.title.enabled", false)) {
            // Title times are in ticks: 5 fade in, 30 stay, 10 fade out; the main title line is
            // empty.
            audience.sendTitle("", plugin.text("mentions.title.subtitle", "&d%player% mentioned you")
                    .replace("%player%", sender.getName()), 5, 30, 10);
        }
    }
}
