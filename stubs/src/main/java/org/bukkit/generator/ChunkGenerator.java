// Stand-in for the Paper API: a world's terrain generator; a world made with one starts empty.
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
