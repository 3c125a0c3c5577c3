/*
 * Checks how SecondaryProgressionService counts stone, deepslate and obsidian breaks and elytra
 * counts to raise size and flight levels. It uses default settings and the PlayerStateTest
 * helpers.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.at;
import static games.dmg.spigotbase.PlayerStateTest.housed;
import static games.dmg.spigotbase.PlayerStateTest.levels;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

final class SecondaryProgressionServiceTest {
    @Test
    void stoneDeepslateObsidianAndElytraRaiseTiers() {
        var service = new SecondaryProgressionService(PluginSettings.from(Map.of()));
        var stone = service.recordStoneBreak(at(1).withSizeProgress(499, 0, 0, 0));
        var one = stone.player();
        var flight = service.observeElytraCount(housed(1), 2);
        // Stone is ignored at base 0, and 499 plus one unlocks size 1, after which the count stays
        // at 500. Deepslate counts only from size 1 and obsidian only from size 2, and each
        // unlocks its next size at the next break after 999. Two elytras give a housed player
        // flight level 2 with flight on, give a player without a base nothing, and on a repeat
        // observation unlock nothing new.
        assertEquals(List.of(0L, true, "11000", 500L, 0L, "12000", 0L, "13000", false, true, "10200f", false), List.of(
            service.recordStoneBreak(at(0)).player().stoneBroken(), stone.unlockedSizeLevel(), levels(one),
            service.recordStoneBreak(one).player().stoneBroken(), service.recordDeepslateBreak(at(1)).player().deepslateBroken(),
            levels(service.recordDeepslateBreak(at(1).withSizeProgress(0, 999, 0, 1)).player()),
            service.recordObsidianBreak(one).player().obsidianBroken(),
            levels(service.recordObsidianBreak(at(1).withSizeProgress(0, 0, 999, 2)).player()),
            service.observeElytraCount(at(1), 2).unlockedFlightLevel(), flight.unlockedFlightLevel(),
            levels(flight.player()), service.observeElytraCount(flight.player(), 2).unlockedFlightLevel()));
    }
}
