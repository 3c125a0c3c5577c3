package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.HOME;
import static games.dmg.spigotbase.PlayerStateTest.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

final class BaseServiceTest {
    @Test
    void setsFromBaseOneOncePerCooldown() {
        var service = new BaseService(PluginSettings.from(Map.of()));
        var hour = Instant.ofEpochSecond(3600);
        // Setting a base needs Base I. A second set within the cooldown throws.
        var set = service.setBase(at(1), HOME, Instant.EPOCH);
        assertThrows(IllegalStateException.class, () -> service.setBase(at(0), HOME, Instant.EPOCH));
        assertThrows(IllegalStateException.class, () -> service.setBase(set, HOME, hour));
        // One hour after setting, 23h remain, and at 86,400 s the base can be set again.
        assertEquals(List.of(HOME, 23L, true), List.of(set.base().orElseThrow(),
            service.relocationRemaining(set, hour).orElseThrow().toHours(), service.canSetBase(set, Instant.ofEpochSecond(86_400))));
    }
}
