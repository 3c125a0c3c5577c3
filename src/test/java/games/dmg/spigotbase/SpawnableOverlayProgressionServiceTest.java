/*
 * Checks, under default settings, that each recordPlacement adds one to the total and reports an
 * unlock only as it goes from 249 to 250. A total of 248 gives none, and recording again on the
 * unlocked player gives no second unlock.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

final class SpawnableOverlayProgressionServiceTest {
    @Test
    void unlocksOnceAtTheThreshold() {
        var service = new SpawnableOverlayProgressionService(new PluginSettingsProvider(PluginSettings.from(Map.of())));
        var unlock = service.recordPlacement(at(0).withTotalBlocksPlaced(249));
        assertEquals(List.of(false, true, 250L, false), List.of(
            service.recordPlacement(at(0).withTotalBlocksPlaced(248)).unlocked(), unlock.unlocked(),
            unlock.player().totalBlocksPlaced(), service.recordPlacement(unlock.player()).unlocked()));
    }
}
