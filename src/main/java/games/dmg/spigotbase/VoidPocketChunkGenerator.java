/*
 * Chunk generator for pocket worlds that overrides nothing and relies on ChunkGenerator's
 * defaults.
 */
package games.dmg.spigotbase;

import org.bukkit.generator.ChunkGenerator;

final class VoidPocketChunkGenerator extends ChunkGenerator {
}
