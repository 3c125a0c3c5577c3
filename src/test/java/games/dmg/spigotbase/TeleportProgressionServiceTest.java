/*
 * Checks how placing and breaking blocks inside one's base raise base, warmup and cooldown levels
 * under default settings.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.at;
import static games.dmg.spigotbase.PlayerStateTest.housed;
import static games.dmg.spigotbase.PlayerStateTest.levels;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

final class TeleportProgressionServiceTest {
    private final TeleportProgressionService service = new TeleportProgressionService(PluginSettings.from(Map.of()));

    /**
     * A housed player at the given base level, with the given placement count and warmup level;
     * breaks and cooldown level stay 0.
     */
    private ProgressionUpdate place(int base, long placed, int warmup) {
        return service.recordPlacement(housed(base).withTeleportProgress(placed, 0, warmup, 0, base));
    }

    private ProgressionUpdate breakOne(long broken, int cooldown) {
        return service.recordBreak(housed(3).withTeleportProgress(0, broken, 0, cooldown, 3));
    }

    @Test
    void placingAndBreakingInTheBaseRaiseTiers() {
        // Placements count only for a housed player from base 2. The 200th at base 2 raises the
        // base to 3. The 1000th, 2000th and 12000th raise the warmup level, and one more placement
        // at warmup 3 leaves the levels as they are.
        assertEquals(List.of(0L, 0L, "20000", true, "30000", true, false, "30020", "30030", "30030"), List.of(
            service.recordPlacement(at(2)).player().blocksPlacedInBase(), place(1, 0, 0).player().blocksPlacedInBase(),
            levels(place(2, 198, 0).player()), place(2, 199, 0).unlockedBaseLevel(), levels(place(2, 199, 0).player()),
            place(3, 999, 0).unlockedWarmupLevel(), place(3, 1000, 1).unlockedWarmupLevel(),
            levels(place(3, 1999, 1).player()), levels(place(3, 11_999, 2).player()),
            levels(place(3, 0, 3).player())));
        // Breaks count only from base 3. The 1000th, 2000th, 3000th and 5000th raise the cooldown
        // level, and one more break at cooldown 4 changes nothing.
        assertEquals(List.of(0L, "30000", true, false, "30002", "30003", "30004", "30004"), List.of(
            service.recordBreak(housed(2)).player().blocksBrokenInBase(), levels(breakOne(998, 0).player()),
            breakOne(999, 0).unlockedCooldownLevel(), breakOne(1000, 1).unlockedCooldownLevel(),
            levels(breakOne(1999, 1).player()), levels(breakOne(2999, 2).player()), levels(breakOne(4999, 3).player()),
            levels(breakOne(0, 4).player())));
    }
}
