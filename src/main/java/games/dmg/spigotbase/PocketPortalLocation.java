/*
 * Immutable portal anchor: the frame's lowest corner, the world given by both ID and name, and the
 * axis its width runs along.
 */
package games.dmg.spigotbase;

import java.util.UUID;

public record PocketPortalLocation(
    UUID worldId,
    String worldName,
    int x,
    int y,
    int z,
    PocketPortalAxis axis
) {
    /**
     * Coordinates are not range-checked.
     */
    public PocketPortalLocation {
        if (worldId == null) {
            throw new IllegalArgumentException("portal world ID is required");
        }
        if (worldName == null || worldName.isBlank()) {
            throw new IllegalArgumentException("portal world name is required");
        }
        if (axis == null) {
            throw new IllegalArgumentException("portal axis is required");
        }
    }
}
