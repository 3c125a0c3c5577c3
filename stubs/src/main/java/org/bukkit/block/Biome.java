// Stand-in for the Paper API: vanilla biomes, keyed minecraft:<lower-case name>.
package org.bukkit.block;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Only these vanilla biomes exist here.
 */
public enum Biome implements Keyed {
    THE_VOID, PLAINS, FOREST, BIRCH_FOREST, DARK_FOREST, TAIGA, SNOWY_PLAINS, DESERT, SAVANNA, JUNGLE, SWAMP,
    MUSHROOM_FIELDS, OCEAN, RIVER, BEACH, NETHER_WASTES, CRIMSON_FOREST, WARPED_FOREST, SOUL_SAND_VALLEY,
    BASALT_DELTAS, THE_END;
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
