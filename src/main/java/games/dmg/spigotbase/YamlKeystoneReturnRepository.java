/*
 * Stores each player's keystone return point as a location section under their UUID, reading and
 * writing the whole map through YamlStateFile.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

final class YamlKeystoneReturnRepository {
    private final Path file;

    YamlKeystoneReturnRepository(Path file) {
        this.file = file;
    }

    Map<UUID, BaseLocation> load() throws IOException {
        // A location can be read without the player id, so the reader ignores it.
        return YamlStateFile.read(file, (playerId, section) -> YamlStateFile.readLocation(section));
    }

    void save(Map<UUID, BaseLocation> places) throws IOException {
        YamlStateFile.write(file, places, YamlStateFile::writeLocation);
    }
}
