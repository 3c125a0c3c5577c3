/*
 * Counts one block placement toward unlocking the spawnable overlay, keeping the count at
 * Long.MAX_VALUE instead of overflowing. Reports unlocked only for the single placement that moves
 * the count from below the configured threshold to at or above it.
 */
package games.dmg.spigotbase;

final class SpawnableOverlayProgressionService {
    private final PluginSettingsProvider settings;

    SpawnableOverlayProgressionService(PluginSettingsProvider settings) {
        this.settings = settings;
    }

    SpawnableOverlayProgressionUpdate recordPlacement(PlayerState player) {
        long previous = player.totalBlocksPlaced();
        long updated = previous == Long.MAX_VALUE ? Long.MAX_VALUE : previous + 1L;
        int threshold = settings.current().spawnableOverlayUnlockPlacements();
        return new SpawnableOverlayProgressionUpdate(
                player.withTotalBlocksPlaced(updated),
                previous < threshold && updated >= threshold);
    }
}
