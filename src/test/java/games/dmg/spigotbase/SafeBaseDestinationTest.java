/*
 * Checks that SafeBaseDestination finds a standing place near a saved base, keeping the base yaw
 * and centring x and z. It reports none when no place is found.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperstandin.StandInServer;

final class SafeBaseDestinationTest {
    private static String find(World world, int x, int y, int z) {
        return new SafeBaseDestination().find(world, new BaseLocation(world.getUID(), "world", x, y, z, 90, 0))
            .map(l -> l.getX() + " " + l.getY() + " " + l.getZ() + " " + l.getYaw()).orElse("none");
    }

    @Test
    void findsTheNearestSafeStandingPlace(@TempDir Path dir) {
        var world = StandInServer.start(dir).getServer().getWorld("world");
        world.getBlockAt(0, 65, 0).setType(Material.STONE);
        world.getBlockAt(10, 63, 10).setType(Material.MAGMA_BLOCK);
        world.getBlockAt(20, 64, 20).setType(Material.WATER);
        // Stone at the base lifts the spot onto it at y 66. Magma underfoot and water at the spot
        // both move it to the neighbouring block 9.5 or 19.5. From y 200 no place is found.
        assertEquals(List.of("0.5 66.0 0.5 90.0", "9.5 64.0 9.5 90.0", "19.5 64.0 19.5 90.0", "none"), List.of(
            find(world, 0, 64, 0), find(world, 10, 64, 10), find(world, 20, 64, 20), find(world, 0, 200, 0)));
    }
}
