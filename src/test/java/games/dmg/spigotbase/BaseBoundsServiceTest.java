/*
 * Checks the default base bounds: the radius grows with size level, the vertical range grows with
 * flight level, and an area needs a base. BaseArea.contains is probed for world, horizontal and
 * vertical limits.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.HOME;
import static games.dmg.spigotbase.PlayerStateTest.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

final class BaseBoundsServiceTest {
    @Test
    void widensWithSizeAndRisesWithFlight() {
        var bounds = new BaseBoundsService(PluginSettings.from(Map.of()));
        for (int level = 0; level < 4; level++) {
            // Size 0 to 3 gives radius 10, 25, 75 and 150. Flight 0 to 3 gives vertical range 25,
            // 25 and 100, then unlimited as Integer.MAX_VALUE.
            assertEquals(List.of(10, 25, 75, 150).get(level), bounds.radius(at(1).withSizeProgress(0, 0, 0, level)));
            assertEquals(List.of(25, 25, 100, Integer.MAX_VALUE).get(level),
                bounds.verticalRange(at(1).withFlightLevel(level, false)));
        }
        assertThrows(IllegalStateException.class, () -> bounds.area(at(1)));
        var area = new BaseArea(HOME, 10, 25);
        var world = HOME.worldId();
        // With radius 10 and range 25, (10, 39, 0) is inside. (8, 64, 7) is outside because its
        // distance is about 10.6, and a different world fails. An unlimited range still accepts
        // the largest integer height.
        assertEquals(List.of(true, false, false, false, false, true), List.of(area.contains(world, 10, 39, 0),
            area.contains(world, 8, 64, 7), area.contains(world, 0, 90, 0),
            area.contains(new UUID(0, 3), 0, 64, 0), area.contains(world, 65_536, 64, 65_536),
            new BaseArea(HOME, 10, Integer.MAX_VALUE).contains(world, 0, Integer.MAX_VALUE, 0)));
    }
}
