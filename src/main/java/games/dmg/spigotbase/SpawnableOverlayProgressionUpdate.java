/*
 * Pairs the player state after a placement with whether that placement unlocked the overlay. A
 * null player is rejected.
 */
package games.dmg.spigotbase;

record SpawnableOverlayProgressionUpdate(
        PlayerState player,
        boolean unlocked
) {
    SpawnableOverlayProgressionUpdate {
        if (player == null) {
            throw new IllegalArgumentException("player is required");
        }
    }
}
