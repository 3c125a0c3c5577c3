// Stand-in for the Paper API: an RGB colour.
package org.bukkit;

public record Color(int getRed, int getGreen, int getBlue) {
    public static final Color RED = new Color(255, 0, 0);
}
