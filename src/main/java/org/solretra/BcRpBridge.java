/*
 * Looks up an optional plugin named BcRP by reflection and asks it for a tag to show before a
 * player's name, with no compile-time dependency on that plugin.
 */
package org.solretra;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

final class BcRpBridge {
    // Per plugin class, the first available tag accessor taking a UUID.
    private static final ClassValue<Optional<Method>> TAG = new ClassValue<>() {
        // Tries identityTag first, then factionTag, each taking one UUID; the result, including
        // absence, is cached for that class.
        @Override protected Optional<Method> computeValue(Class<?> type) {
            for (String name : List.of("identityTag", "factionTag")) {
                try { return Optional.of(type.getMethod(name, UUID.class)); } catch (NoSuchMethodException ignored) { }
            }
            return Optional.empty();
        }
    };

    static boolean active() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("BcRP");
        return plugin != null && plugin.isEnabled() && TAG.get(plugin.getClass()).isPresent();
    }

    static String tag(UUID id) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("BcRP");
        if (plugin == null || !plugin.isEnabled()) return "";
        Method method = TAG.get(plugin.getClass()).orElse(null);
        if (method == null) return "";
        try {
            String value = (String) method.invoke(plugin, id);
            // A trailing space is added so the renderer can put the tag straight before the name;
            // a null or empty value, or a failed call, gives an empty string.
            return value == null || value.isEmpty() ? "" : value + " ";
        } catch (ReflectiveOperationException ignored) { return ""; }
    }
}
