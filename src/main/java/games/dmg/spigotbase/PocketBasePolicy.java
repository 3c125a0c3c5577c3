/*
 * Defines the Pocket Base level range and the square area each level covers.
 */
package games.dmg.spigotbase;

final class PocketBasePolicy {
    static final int MAX_LEVEL = 4;
    private static final int FIRST_LEVEL_SIZE = 16;

    PocketBasePolicy(PluginSettingsProvider settings) {
    }

    int size(int level) {
        if (level < 1 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Pocket Base level must be between 1 and " + MAX_LEVEL);
        }
        // Size doubles each level: 16, 32, 64, 128 for levels 1 to 4.
        return FIRST_LEVEL_SIZE << (level - 1);
    }

    boolean contains(int level, int x, int z) {
        int halfSize = size(level) / 2;
        // The square is centred on 0 and half-open, e.g. level 1 allows -8 to 7.
        return x >= -halfSize && x < halfSize && z >= -halfSize && z < halfSize;
    }
}
