// Stand-in for the Paper API: what a new world is created with.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;
    public WorldCreator(String name) { this.name = name; }
    public WorldCreator(NamespacedKey key) { this(key.getKey()); }
    public String name() { return name; }
    public ChunkGenerator generator() { return generator; }
    /**
     * The argument is dropped here; Bukkit keeps it for the new world.
     */
    public WorldCreator environment(World.Environment environment) { return this; }
    public WorldCreator generateStructures(boolean generate) { return this; }
    public WorldCreator generator(ChunkGenerator chunkGenerator) { generator = chunkGenerator; return this; }
}
