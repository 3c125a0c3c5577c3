/*
 * Unit-tests AdminProgressionService on PlayerState values built with the at, housed and levels
 * helpers from PlayerStateTest. Expected states are compared as level strings. For example,
 * resetPath(full, FLIGHT) turns full's 42233 into 42033, with the trailing letters following the
 * toggles.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.at;
import static games.dmg.spigotbase.PlayerStateTest.housed;
import static games.dmg.spigotbase.PlayerStateTest.levels;
import static games.dmg.spigotbase.ProgressionPath.BASE;
import static games.dmg.spigotbase.ProgressionPath.FLIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

final class AdminProgressionServiceTest {
    private final AdminProgressionService admin = new AdminProgressionService();
    /**
     * full has every path raised and every toggle on, so each operation shows what it lowers or
     * clears.
     */
    private final PlayerState full = housed(4).withNavigationEnabled(true).withVisitorsEnabled(true)
        .withSizeProgress(500, 0, 0, 2).withFlightLevel(2, true).withTeleportProgress(5000, 4000, 3, 3, 4)
        .withBorderEnabled(true).withTotalBlocksPlaced(300).withSpawnableOverlayEnabled(true);

    @Test
    void setLevelKeepsPrerequisites() {
        // Base and cooldown accept up to 4 and the other paths up to 3; one above the top must
        // throw.
        for (var path : ProgressionPath.values()) {
            int top = path == BASE || path == ProgressionPath.COOLDOWN ? 4 : 3;
            admin.setLevel(at(0), path, top);
            assertThrows(IllegalArgumentException.class, () -> admin.setLevel(at(0), path, top + 1));
        }
        // Prerequisites hold both ways. Lowering base to 2 drops warmup and cooldown to 0 (22200),
        // and setting flight 2 on a fresh player raises base to 1 (10200).
        assertEquals(List.of("22200nfbs", "00000", "40000nv", "10200f", "42033nvbs"), List.of(
            levels(admin.setLevel(full, BASE, 2)), levels(admin.setLevel(full, BASE, 0)),
            levels(admin.setLevel(at(1), BASE, 4)), levels(admin.setLevel(at(0), FLIGHT, 2)),
            levels(admin.resetPath(full, FLIGHT))));
    }

    @Test
    void setProgressUnlocksButNeverLowers() {
        assertThrows(IllegalArgumentException.class, () -> admin.setProgress(at(0), ProgressCounter.STONE, -1));
        // Each case is counter, value and expected levels. For example, 250 grass or dirt gives
        // base 1 (10000), and 500 stone gives size 1 on top of base 1 (11000).
        for (var c : List.of("GRASS_DIRT 250 10000", "GRASS_DIRT 500 20000", "STONE 500 11000", "DEEPSLATE 1000 12000",
                "OBSIDIAN 1000 13000", "PLACEMENTS 200 30000", "PLACEMENTS 1000 30010", "PLACEMENTS 2000 30020",
                "PLACEMENTS 12000 30030", "BASE_BREAKS 1000 30001", "BASE_BREAKS 2000 30002",
                "BASE_BREAKS 3000 30003", "BASE_BREAKS 5000 30004")) {
            var f = c.split(" ");
            assertEquals(f[2], levels(admin.setProgress(at(0), ProgressCounter.valueOf(f[0]), Long.parseLong(f[1]))), c);
        }
        // Lowering a counter never lowers a level. Base breaks set to 0 keep 42233, while total
        // placements set to 249 keep the levels, drop the last letter and store 249.
        var total = admin.setProgress(full, ProgressCounter.TOTAL_PLACEMENTS, 249);
        assertEquals(List.of("42233nfvbs", "42233nfvb", 249L), List.of(
            levels(admin.setProgress(full, ProgressCounter.BASE_BREAKS, 0)), levels(total), total.totalBlocksPlaced()));
    }

    @Test
    void resetPathClearsItsCounters() {
        // Resetting one path zeroes that path's level and its own counters. Size reset gives 40233
        // with stoneBroken 0. Warmup reset gives 42203 with 200 placements in the base. Cooldown
        // reset clears breaks but keeps 5000 placements. Resetting base gives back a new player.
        var size = admin.resetPath(full, ProgressionPath.SIZE);
        var warmup = admin.resetPath(full, ProgressionPath.WARMUP);
        var cooldown = admin.resetPath(full, ProgressionPath.COOLDOWN);
        assertEquals(PlayerState.newPlayer(full.playerId(), "Alex"), admin.resetPath(full, BASE));
        assertEquals(List.of("40233nfvbs", 0L, "42203nfvbs", 200L, "42230nfvbs", 0L, 5000L), List.of(levels(size),
            size.stoneBroken(), levels(warmup), warmup.blocksPlacedInBase(), levels(cooldown),
            cooldown.blocksBrokenInBase(), cooldown.blocksPlacedInBase()));
    }
}
