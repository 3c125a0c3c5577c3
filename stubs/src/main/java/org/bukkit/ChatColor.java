// Stand-in for the Paper API: legacy chat colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * Only eleven of Bukkit's colour and format codes exist here.
     */
    DARK_RED('4'), GOLD('6'), GRAY('7'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), BOLD('l'),
    RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern CODE = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");
    private final char code;
    ChatColor(char code) { this.code = code; }
    public static String stripColor(String input) { return input == null ? null : CODE.matcher(input).replaceAll(""); }
    @Override public String toString() { return "" + COLOR_CHAR + code; }
}
