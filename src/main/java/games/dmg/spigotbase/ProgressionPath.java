/*
 * Lists the five progression paths, each with its own level.
 */
package games.dmg.spigotbase;

public enum ProgressionPath {
    BASE,
    SIZE,
    FLIGHT,
    WARMUP,
    COOLDOWN
}
