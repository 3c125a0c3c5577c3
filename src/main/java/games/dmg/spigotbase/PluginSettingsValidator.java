/*
 * Checks the material names of an already built settings record against the game's Material
 * registry, which the record's own checks do not do. The base unlock names, the three expansion
 * materials and the portal frame must each resolve to a block. Cooldown-excluded names only have
 * to resolve, and each currency name must resolve to a material that is not air. The first failure
 * throws IllegalArgumentException; on success the same record is returned unchanged, so the call
 * can wrap construction, as in validateMaterials(PluginSettings.from(map)).
 */
package games.dmg.spigotbase;

import java.util.stream.Stream;

import org.bukkit.Material;

final class PluginSettingsValidator {
    private PluginSettingsValidator() {
    }

    static PluginSettings validateMaterials(PluginSettings settings) {
        var blockMaterials = Stream.concat(
            settings.baseUnlockMaterials().stream(),
            Stream.of(
                settings.stoneExpansionMaterial(),
                settings.deepslateExpansionMaterial(),
                settings.obsidianExpansionMaterial(),
                settings.pocketBasePortalFrameMaterial()
            )
        );
        blockMaterials.forEach(materialName -> {
            var material = Material.matchMaterial(materialName);
            if (material == null || !material.isBlock()) {
                throw new IllegalArgumentException(materialName + " must identify a block material");
            }
        });
        for (var name : settings.cooldownExcludedMaterials()) {
            if (Material.matchMaterial(name) == null) {
                throw new IllegalArgumentException(name + " is not a known material");
            }
        }
        validateCurrency(settings.visitorCurrencyMaterial(), "visitor-currency-material");
        validateCurrency(
            settings.pocketBaseCurrencyMaterial(),
            "pocket-base-currency-material"
        );
        validateCurrency(
            settings.pocketBaseBiomeCurrencyMaterial(),
            "pocket-base-biome-currency-material"
        );
        return settings;
    }

    private static void validateCurrency(String name, String setting) {
        var currency = Material.matchMaterial(name);
        if (currency == null || currency.isAir()) {
            throw new IllegalArgumentException(setting + " is invalid");
        }
    }
}
