// Stand-in for the Paper API: particle kinds.
package org.bukkit;

public enum Particle {
    END_ROD, DUST, PORTAL;

    public static class DustOptions {
        public DustOptions(Color color, float size) { }
    }
}
