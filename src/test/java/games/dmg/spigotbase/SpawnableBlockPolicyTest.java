/*
 * Checks which blocks SpawnableBlockPolicy.isCandidate accepts in a started server world. A stone
 * roof at y 70 covers x 0 to 5 and x 30, while x 10 stays open. At y 63, x 0 and x 30 are left as
 * the world has them, and x 1 to 5 hold glass, a top slab, a default slab, top stairs and default
 * stairs. A torch stands near x 30.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperstandin.StandInServer;

final class SpawnableBlockPolicyTest {
    @Test
    void darkOpenTopsAreSpawnable(@TempDir Path dir) {
        var world = StandInServer.start(dir).getServer().getWorld("world");
        Stream.of(0, 1, 2, 3, 4, 5, 30).forEach(x -> world.getBlockAt(x, 70, 0).setType(Material.STONE));
        world.getBlockAt(1, 63, 0).setType(Material.GLASS);
        world.getBlockAt(2, 63, 0).setBlockData(Material.STONE_SLAB.createBlockData("[type=top]"));
        world.getBlockAt(3, 63, 0).setType(Material.STONE_SLAB);
        world.getBlockAt(4, 63, 0).setBlockData(Material.OAK_STAIRS.createBlockData("[half=top]"));
        world.getBlockAt(5, 63, 0).setType(Material.OAK_STAIRS);
        world.getBlockAt(30, 64, 3).setType(Material.TORCH);
        // Expected: roofed x 0, the top slab and the top stairs pass. Glass, the default slab and
        // stairs, x 30 with its torch and unroofed x 10 fail.
        assertEquals(List.of(true, false, true, false, true, false, false, false), Stream.of(0, 1, 2, 3, 4, 5, 30, 10)
            .map(x -> SpawnableBlockPolicy.isCandidate(world.getBlockAt(x, 63, 0))).toList());
    }
}
