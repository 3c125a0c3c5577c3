/*
 * Validates a base anchor when it is built. A world id and a non-blank world name are required,
 * and yaw and pitch must be finite, so NaN or infinite rotations are rejected. Coordinates are not
 * range-checked.
 */
package games.dmg.spigotbase;

import java.util.UUID;

/** A base anchor: world, block position and facing. */
public record BaseLocation(
        UUID worldId,
        String worldName,
        int x,
        int y,
        int z,
        float yaw,
        float pitch
) {
    public BaseLocation {
        if (worldId == null) {
            throw new IllegalArgumentException("world ID is required");
        }
        if (worldName == null || worldName.isBlank()) {
            throw new IllegalArgumentException("world name is required");
        }
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch)) {
            throw new IllegalArgumentException("rotation must be finite");
        }
    }
}
