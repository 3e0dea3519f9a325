/* Stand-in for the Bukkit server API: an online player. */
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();
    String getName();
    World getWorld();
    /* A copy: moving it does not move the player. */
    Location getLocation();
    boolean isOnline();
    boolean canSee(Player other);
    int getFoodLevel();
    void setFoodLevel(int level);
    Spigot spigot();
    void playSound(Location at, String sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    interface Spigot {
        void sendMessage(BaseComponent component);
    }
}
