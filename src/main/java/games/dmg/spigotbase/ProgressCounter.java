/*
 * Lists the seven distinct progress counters, one constant each.
 */
package games.dmg.spigotbase;

public enum ProgressCounter {
    GRASS_DIRT,
    STONE,
    DEEPSLATE,
    OBSIDIAN,
    PLACEMENTS,
    TOTAL_PLACEMENTS,
    BASE_BREAKS
}
