/* Stand-in for the Bukkit server API: a YAML file's values, read by dotted path with a fallback. */
package org.bukkit.configuration.file;

import java.util.Map;

public final class FileConfiguration {
    private final Map<?, ?> values;

    public FileConfiguration(Map<?, ?> values) { this.values = values == null ? Map.of() : values; }

    private Object get(String path) {
        Object value = values;
        // Keys that SnakeYAML reads as numbers or booleans never match here, while Bukkit turns
        // every key into a string.
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value;
    }
    public String getString(String path, String fallback) { Object value = get(path); return value == null ? fallback : value.toString(); }
    public int getInt(String path, int fallback) { return get(path) instanceof Number n ? n.intValue() : fallback; }
    public long getLong(String path, long fallback) { return get(path) instanceof Number n ? n.longValue() : fallback; }
    public double getDouble(String path, double fallback) { return get(path) instanceof Number n ? n.doubleValue() : fallback; }
    public boolean getBoolean(String path, boolean fallback) { return get(path) instanceof Boolean b ? b : fallback; }
}
