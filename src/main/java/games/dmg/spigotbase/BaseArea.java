/*
 * Describes a base as a vertical cylinder around a center block: a horizontal circle of the given
 * radius, spanning verticalRange blocks above and below the center's y, in a single world.
 */
package games.dmg.spigotbase;

import java.util.UUID;

public record BaseArea(BaseLocation center, int radius, int verticalRange) {
    public BaseArea {
        if (center == null) throw new IllegalArgumentException("center is required");
        if (radius <= 0 || verticalRange <= 0) {
            throw new IllegalArgumentException("base dimensions must be positive");
        }
    }

    public boolean contains(UUID worldId, int x, int y, int z) {
        if (!center.worldId().equals(worldId)) return false;
        // Longs keep the squared distances from overflowing int when coordinates lie far apart.
        long deltaX = (long) x - center.x();
        long deltaZ = (long) z - center.z();
        long horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
        long radiusSquared = (long) radius * radius;
        long minimumY = (long) center.y() - verticalRange;
        long maximumY = (long) center.y() + verticalRange;
        return horizontalDistanceSquared <= radiusSquared && y >= minimumY && y <= maximumY;
    }
}
