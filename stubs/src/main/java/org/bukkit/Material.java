// Stand-in for the Paper API: materials, each with its block properties (b block, s solid, o occluding, a air) and light.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

import paperstandin.StandInBlockData;

public enum Material {
    /**
     * Only these materials exist here, so matchMaterial gives null for any other name Bukkit
     * knows.
     */
    AIR("ba"), CAVE_AIR("ba"), VOID_AIR("ba"),
    STONE("bso"), COBBLESTONE("bso"), GRASS_BLOCK("bso"), DIRT("bso"), DEEPSLATE("bso"), SAND("bso"), OBSIDIAN("bso"),
    OAK_PLANKS("bso"), DIAMOND_BLOCK("bso"), GOLD_BLOCK("bso"), NETHERITE_BLOCK("bso"), GLOWSTONE("bso", 15),
    MAGMA_BLOCK("bso", 3), GLASS("bs"), STONE_SLAB("bs"), OAK_SLAB("bs"), OAK_STAIRS("bs"), CACTUS("bs"),
    CAMPFIRE("bs", 15), SOUL_CAMPFIRE("bs", 10), POWDER_SNOW("b"), WATER("b"), LAVA("b", 15), FIRE("b", 15),
    SOUL_FIRE("b", 10), TORCH("b", 14), SHORT_GRASS("b"),
    DIAMOND(""), GOLD_INGOT(""), ENDER_PEARL(""), ECHO_SHARD(""), ELYTRA(""), STICK("");
    private final String flags;
    private final int light;
    Material(String flags) { this(flags, 0); }
    Material(String flags, int light) { this.flags = flags; this.light = light; }
    public boolean isBlock() { return flags.contains("b"); }
    public boolean isAir() { return flags.contains("a"); }
    public boolean isSolid() { return flags.contains("s"); }
    public boolean isOccluding() { return flags.contains("o"); }
    public int getLightEmission() { return light; }
    public int getMaxStackSize() { return this == ELYTRA ? 1 : this == ENDER_PEARL ? 16 : 64; }
    public BlockData createBlockData() { return createBlockData(""); }
    public BlockData createBlockData(String data) { return StandInBlockData.of(this, data); }

    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) {
            filtered = filtered.substring("MINECRAFT:".length());
        }
        filtered = filtered.replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
