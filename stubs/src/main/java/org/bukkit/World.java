// Stand-in for the Paper API: a world holding blocks, biomes (per 4x4x4 cell), spawn and spawn flags in memory; the
// flat default world is GRASS_BLOCK at y 63 over DIRT and STONE, a world made with a generator starts empty.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public class World {
    private final String name;
    private final UUID uid;
    private final boolean flat;
    private final Map<Position, BlockData> blocks = new HashMap<>();
    private final Map<Position, Integer> lights = new HashMap<>();
    private final Map<Position, Biome> biomes = new HashMap<>();
    private Position spawn = new Position(0, 64, 0);
    private boolean allowMonsters = true;
    private boolean allowAnimals = true;

    public World(String name, boolean flat) {
        this.name = name;
        // The id depends only on the name here, whereas Bukkit keeps each world's id in a file in
        // its folder.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
        this.flat = flat;
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * Both bounds are fixed for every world here, while in Paper they follow the world's dimension
     * settings.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Biome getBiome(int x, int y, int z) { return biomes.getOrDefault(new Position(x >> 2, y >> 2, z >> 2), Biome.PLAINS); }
    public void setBiome(int x, int y, int z, Biome biome) { biomes.put(new Position(x >> 2, y >> 2, z >> 2), biome); }
    public Location getSpawnLocation() { return new Location(this, spawn.x, spawn.y, spawn.z); }
    public boolean getAllowMonsters() { return allowMonsters; }
    public boolean getAllowAnimals() { return allowAnimals; }
    public boolean setSpawnLocation(int x, int y, int z) { spawn = new Position(x, y, z); return true; }

    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
        this.allowMonsters = allowMonsters;
        this.allowAnimals = allowAnimals;
    }

    /**
     * Does nothing here; Bukkit writes the world to disk.
     */
    public void save() { }

    public BlockData blockData(int x, int y, int z) {
        BlockData data = blocks.get(new Position(x, y, z));
        if (data != null) {
            return data;
        }
        return (!flat || y > 63 || y < getMinHeight() ? Material.AIR
                : y == 63 ? Material.GRASS_BLOCK : y >= 60 ? Material.DIRT : Material.STONE).createBlockData();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        if (y >= getMinHeight() && y < getMaxHeight()) {
            Position position = new Position(x, y, z);
            blocks.put(position, data);
            lights.remove(position);
            if (data.getMaterial().getLightEmission() > 0) {
                lights.put(position, data.getMaterial().getLightEmission());
            }
        }
    }

    public int skyLight(int x, int y, int z) {
        for (int above = y; above < getMaxHeight(); above++) {
            if (blockData(x, above, z).getMaterial().isOccluding()) {
                return 0;
            }
        }
        return 15;
    }

    public int blockLight(int x, int y, int z) {
        int light = 0;
        for (var emitter : lights.entrySet()) {
            Position at = emitter.getKey();
            light = Math.max(light, emitter.getValue() - Math.abs(at.x - x) - Math.abs(at.y - y) - Math.abs(at.z - z));
        }
        return light;
    }

    public enum Environment {
        NORMAL, NETHER, THE_END
    }

    private record Position(int x, int y, int z) {
    }
}
