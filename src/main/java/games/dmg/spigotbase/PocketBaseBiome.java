/*
 * Lists the biomes a Pocket Base can use, ties each to one world type, and maps them to and from
 * the lower-case names used in commands.
 */
package games.dmg.spigotbase;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

enum PocketBaseBiome {
    THE_VOID(PocketBaseWorldType.VOID),
    NETHER_WASTES(PocketBaseWorldType.NETHER),
    CRIMSON_FOREST(PocketBaseWorldType.NETHER),
    WARPED_FOREST(PocketBaseWorldType.NETHER),
    SOUL_SAND_VALLEY(PocketBaseWorldType.NETHER),
    BASALT_DELTAS(PocketBaseWorldType.NETHER),
    PLAINS(PocketBaseWorldType.OVERWORLD),
    FOREST(PocketBaseWorldType.OVERWORLD),
    BIRCH_FOREST(PocketBaseWorldType.OVERWORLD),
    TAIGA(PocketBaseWorldType.OVERWORLD),
    SNOWY_PLAINS(PocketBaseWorldType.OVERWORLD),
    DESERT(PocketBaseWorldType.OVERWORLD),
    SAVANNA(PocketBaseWorldType.OVERWORLD),
    JUNGLE(PocketBaseWorldType.OVERWORLD),
    SWAMP(PocketBaseWorldType.OVERWORLD),
    MUSHROOM_FIELDS(PocketBaseWorldType.OVERWORLD);

    private final PocketBaseWorldType worldType;

    PocketBaseBiome(PocketBaseWorldType worldType) {
        this.worldType = worldType;
    }

    PocketBaseWorldType worldType() {
        return worldType;
    }

    /**
     * E.g. SOUL_SAND_VALLEY becomes "soul_sand_valley".
     */
    String commandName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches case-insensitively but only within the given world type, so "plains" for a NETHER
     * pocket gives empty; THE_VOID is the only VOID biome.
     */
    static Optional<PocketBaseBiome> fromCommand(PocketBaseWorldType worldType, String name) {
        return Arrays.stream(values())
                .filter(biome -> biome.worldType == worldType && biome.commandName().equalsIgnoreCase(name))
                .findFirst();
    }

    /**
     * Names come out in declaration order, e.g. the NETHER list starts with "nether_wastes".
     */
    static List<String> commandNames(PocketBaseWorldType worldType) {
        return Arrays.stream(values())
                .filter(biome -> biome.worldType == worldType)
                .map(PocketBaseBiome::commandName)
                .toList();
    }
}
