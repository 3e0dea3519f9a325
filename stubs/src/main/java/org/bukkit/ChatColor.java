/* Stand-in for the Bukkit server API: legacy colour codes, translated and stripped by bungee chat. */
package org.bukkit;

public final class ChatColor {
    private ChatColor() { }

    public static String translateAlternateColorCodes(char alternate, String text) { return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(alternate, text); }
    public static String stripColor(String text) { return net.md_5.bungee.api.ChatColor.stripColor(text); }

    /* The colour code last in effect and the format codes after it, walking back from the end. */
    public static String getLastColors(String text) {
        String result = "";
        for (int i = text.length() - 2; i >= 0; i--) {
            char code = Character.toLowerCase(text.charAt(i + 1));
            if (text.charAt(i) != '\u00A7' || "0123456789abcdefklmnor".indexOf(code) < 0) continue;
            result = text.substring(i, i + 2) + result;
            if ("klmno".indexOf(code) < 0) break;
        }
        return result;
    }
}
