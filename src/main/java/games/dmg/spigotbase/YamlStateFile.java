/*
 * Stores a map from UUID to an entry type in one YAML file, one top-level section per UUID, and
 * converts a BaseLocation to and from a section's fields. Callers pass a callback that reads or
 * fills one section, so read and write keep the key layout while each caller owns its entry
 * format. Load and parse failures reach callers as IOException.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** A YAML file holding one section per UUID, shared by the state repositories. */
final class YamlStateFile {
    private YamlStateFile() {
    }

    /**
     * A missing file gives an empty map that cannot be changed. Otherwise every top-level key must
     * parse as a UUID. A bad key, broken YAML or a RuntimeException thrown by reader all end up as
     * IOException.
     */
    static <T> Map<UUID, T> read(Path file, BiFunction<UUID, ConfigurationSection, T> reader) throws IOException {
        if (!Files.exists(file)) {
            return Map.of();
        }
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.load(file.toFile());
            Map<UUID, T> entries = new HashMap<>();
            for (String key : yaml.getKeys(false)) {
                UUID id = UUID.fromString(key);
                entries.put(id, reader.apply(id, yaml.getConfigurationSection(key)));
            }
            return entries;
        } catch (InvalidConfigurationException | RuntimeException exception) {
            throw new IOException("Could not read " + file, exception);
        }
    }

    /**
     * Builds the file anew from entries and saves over it, so an id that is not in the map is gone
     * from the file afterwards.
     */
    static <T> void write(Path file, Map<UUID, T> entries, BiConsumer<ConfigurationSection, T> writer)
            throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        entries.forEach((id, entry) -> writer.accept(yaml.createSection(id.toString()), entry));
        yaml.save(file.toFile());
    }

    /**
     * A missing world-id makes UUID.fromString throw, which read reports as IOException. A missing
     * x, y or z reads as 0.
     */
    static BaseLocation readLocation(ConfigurationSection section) {
        return new BaseLocation(
                UUID.fromString(section.getString("world-id")),
                section.getString("world-name"),
                section.getInt("x"),
                section.getInt("y"),
                section.getInt("z"),
                (float) section.getDouble("yaw"),
                (float) section.getDouble("pitch"));
    }

    static void writeLocation(ConfigurationSection section, BaseLocation location) {
        section.set("world-id", location.worldId().toString());
        section.set("world-name", location.worldName());
        section.set("x", location.x());
        section.set("y", location.y());
        section.set("z", location.z());
        section.set("yaw", (double) location.yaw());
        section.set("pitch", (double) location.pitch());
    }
}
