/*
 * Checks that validateMaterials accepts a non-block item in the cooldown exclusion list. It
 * refuses unknown names, a non-block material for a block setting, and AIR as a currency.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

final class PluginSettingsValidatorTest {
    @Test
    void refusesUnknownNonBlockOrAirMaterials() {
        // DIAMOND is an item rather than a block, and passing here shows
        // cooldown-excluded-materials does not require blocks.
        PluginSettingsValidator.validateMaterials(PluginSettings.from(Map.of("cooldown-excluded-materials", List.of("DIAMOND"))));
        for (var values : List.of(Map.of("base-unlock-materials", List.of("NOPE")), Map.of("obsidian-expansion-material",
                "DIAMOND"), Map.of("cooldown-excluded-materials", List.of("NOPE")), Map.of("visitor-currency-material",
                "AIR"), Map.of("pocket-base-currency-material", "NOPE"))) {
            assertThrows(IllegalArgumentException.class, () -> PluginSettingsValidator.validateMaterials(PluginSettings.from(values)));
        }
    }
}
