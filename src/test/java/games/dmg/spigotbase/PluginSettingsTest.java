/*
 * Checks that PluginSettings.from gives the same settings for an empty map as for the shipped
 * config.yml. It also checks that out-of-range, mistyped or empty values are refused one key at a
 * time, while values just inside the limits and padded material names are accepted.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

final class PluginSettingsTest {
    @Test
    void defaultsAreTheShippedConfigYml() {
        // Loads the bundled config.yml from the test classpath with SnakeYAML. Equality with the
        // empty-map result means the defaults in code match the file field by field.
        Map<String, Object> config = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
        assertEquals(PluginSettings.from(Map.of()), PluginSettings.from(config));
    }

    @Test
    void refusesBrokenValuesAndAcceptsEdges() {
        // Key/value pairs are read two at a time, and each pair alone must be refused. The cases
        // cover numbers too small or out of order against the defaults, a string, a fraction, a
        // value beyond int range, a non-list, an empty list and a blank material.
        Object[] refused = {"base-unlock-blocks", 0, "relocation-cooldown-seconds", -1, "navigation-unlock-blocks", 249,
            "first-expanded-radius", 10, "second-expanded-radius", 25, "third-expanded-radius", 75,
            "second-flight-vertical-range", 25, "second-warmup-placements", 200, "third-warmup-placements", 1000,
            "instant-warmup-placements", 2000, "second-warmup-seconds", 30, "third-warmup-seconds", 15,
            "first-cooldown-breaks", 0, "second-cooldown-breaks", 1000, "third-cooldown-breaks", 2000,
            "instant-cooldown-breaks", 3000, "second-teleport-cooldown-seconds", 10_800,
            "third-teleport-cooldown-seconds", 7200, "fourth-teleport-cooldown-seconds", 3600,
            "base-unlock-blocks", "ten", "base-unlock-blocks", 1.5, "navigation-unlock-blocks", 1L << 31,
            "base-unlock-materials", "DIRT", "base-unlock-materials", List.of(), "stone-expansion-material", " "};
        for (int i = 0; i < refused.length; i += 2) {
            // A one-entry map isolates each case so every other key keeps its default. The map's
            // toString becomes the failure message, naming the pair that was wrongly accepted.
            var values = Map.of((String) refused[i], refused[i + 1]);
            assertThrows(IllegalArgumentException.class, () -> PluginSettings.from(values), values.toString());
        }
        // 250 and 0 sit just past the refused 249 and -1 and are accepted. Material names are
        // trimmed and upper-cased, so " sand " becomes SAND.
        assertEquals(Set.of("SAND"), PluginSettings.from(Map.of("navigation-unlock-blocks", 250,
            "relocation-cooldown-seconds", 0, "base-unlock-materials", List.of(" sand "))).baseUnlockMaterials());
    }
}
