/*
 * Immutable integer block coordinates, compared by value as a record.
 */
package games.dmg.spigotbase;

public record BlockPosition(int x, int y, int z) {
}
