package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.at;
import static games.dmg.spigotbase.PlayerStateTest.levels;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

final class BaseProgressionServiceTest {
    @Test
    void grassAndDirtUnlockBaseOneThenTwo() {
        var settings = new PluginSettingsProvider(PluginSettings.from(Map.of()));
        var service = new BaseProgressionService(settings);
        var one = service.recordGrassOrDirtBreak(at(0).withGrassAndDirtProgress(249, 0));
        var two = service.recordGrassOrDirtBreak(at(1).withGrassAndDirtProgress(499, 1));
        var later = service.recordGrassOrDirtBreak(at(2).withGrassAndDirtProgress(600, 2));
        assertEquals(List.of("00000", true, "10000", true, "20000n", false, "20000"), List.of(
            levels(service.recordGrassOrDirtBreak(at(0).withGrassAndDirtProgress(248, 0)).player()),
            one.unlockedBaseLevel(), levels(one.player()), two.unlockedBaseLevel(), levels(two.player()),
            later.unlockedBaseLevel(), levels(later.player())));
        // The same service sees the updated limit through the provider, so one break now unlocks.
        settings.update(PluginSettings.from(Map.of("base-unlock-blocks", 1)));
        assertEquals(1, service.recordGrassOrDirtBreak(at(0)).player().baseLevel());
    }
}
