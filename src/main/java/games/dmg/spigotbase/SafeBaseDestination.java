/*
 * Searches outward from a saved base for a spot where a player can stand unobstructed and away
 * from listed hazards. It returns a block-centred Location that keeps the base's facing. find
 * walks square rings of growing radius and, in each column, alternates between higher and lower
 * layers. candidate tests each spot against the live world.
 */
package games.dmg.spigotbase;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

final class SafeBaseDestination {
    private static final int HORIZONTAL_SEARCH_RADIUS = 5;
    private static final int VERTICAL_SEARCH_RADIUS = 4;
    /**
     * Block types that rule out a spot when they appear at ground, feet or head level.
     */
    private static final Set<Material> HAZARDS = Set.of(
        Material.LAVA,
        Material.FIRE,
        Material.SOUL_FIRE,
        Material.MAGMA_BLOCK,
        Material.CACTUS,
        Material.CAMPFIRE,
        Material.SOUL_CAMPFIRE,
        Material.POWDER_SNOW
    );

    Optional<Location> find(World world, BaseLocation base) {
        // Radius 0 tests only the base column. Radius r covers the 8r columns on the ring's edge,
        // e.g. 8 for r=1, so nearer columns come first, up to 5 blocks out.
        for (int radius = 0; radius <= HORIZONTAL_SEARCH_RADIUS; radius++) {
            for (int deltaX = -radius; deltaX <= radius; deltaX++) {
                for (int deltaZ = -radius; deltaZ <= radius; deltaZ++) {
                    // Skips columns inside the ring, which smaller radii already tested.
                    if (
                        radius > 0 &&
                            Math.abs(deltaX) != radius &&
                            Math.abs(deltaZ) != radius
                    ) {
                        continue;
                    }
                    // Offsets run 0, +1, -1, +2, -2 up to ±4, so at each distance the higher spot
                    // wins. Offset 0 is tried only once.
                    for (int vertical = 0; vertical <= VERTICAL_SEARCH_RADIUS; vertical++) {
                        Optional<Location> above =
                            candidate(world, base, deltaX, vertical, deltaZ);
                        if (above.isPresent()) {
                            return above;
                        }
                        if (vertical > 0) {
                            Optional<Location> below =
                                candidate(world, base, deltaX, -vertical, deltaZ);
                            if (below.isPresent()) {
                                return below;
                            }
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    private Optional<Location> candidate(
        World world,
        BaseLocation base,
        int deltaX,
        int deltaY,
        int deltaZ
    ) {
        int x = base.x() + deltaX;
        int y = base.y() + deltaY;
        int z = base.z() + deltaZ;
        // Ground at y-1 and head at y+1 must both lie within the world's height range.
        if (y <= world.getMinHeight() || y + 1 >= world.getMaxHeight()) {
            return Optional.empty();
        }
        Block feet = world.getBlockAt(x, y, z);
        Block head = world.getBlockAt(x, y + 1, z);
        Block ground = world.getBlockAt(x, y - 1, z);
        if (
            !feet.isPassable() ||
                !head.isPassable() ||
                !ground.getType().isSolid() ||
                feet.isLiquid() ||
                head.isLiquid() ||
                HAZARDS.contains(ground.getType()) ||
                HAZARDS.contains(feet.getType()) ||
                HAZARDS.contains(head.getType())
        ) {
            return Optional.empty();
        }
        // Adding 0.5 to x and z centres the player on the block.
        return Optional.of(new Location(world, x + 0.5, y, z + 0.5, base.yaw(), base.pitch()));
    }
}
