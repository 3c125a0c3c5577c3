/*
 * Maps each owner's PocketBaseState to and from a YAML section keyed by owner UUID through
 * YamlStateFile. Enums are stored by name, and the active portal gets its own nested section only
 * when one is set, so read and write must keep the same keys.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

final class YamlPocketBaseRepository {
    private final Path file;

    YamlPocketBaseRepository(Path file) {
        this.file = file;
    }

    Map<UUID, PocketBaseState> load() throws IOException {
        return YamlStateFile.read(file, YamlPocketBaseRepository::read);
    }

    void save(Map<UUID, PocketBaseState> states) throws IOException {
        YamlStateFile.write(file, states, YamlPocketBaseRepository::write);
    }

    /**
     * Ints and booleans missing from the section read as 0 and false.
     */
    private static PocketBaseState read(UUID ownerId, ConfigurationSection section) {
        // No active-portal section means no portal, since write creates it only when activePortal
        // is present.
        ConfigurationSection portal = section.getConfigurationSection("active-portal");
        // Biome and axis use valueOf on the stored constant name, so an unknown or missing name
        // throws IllegalArgumentException or NullPointerException and stops the load.
        return new PocketBaseState(
                ownerId,
                section.getInt("level"),
                PocketBaseBiome.valueOf(section.getString("biome")),
                section.getBoolean("flight-unlocked"),
                section.getBoolean("flight-enabled"),
                section.getBoolean("hostile-mob-spawning"),
                section.getBoolean("passive-mob-spawning"),
                portal == null ? Optional.empty() : Optional.of(new PocketPortalLocation(
                        UUID.fromString(portal.getString("world-id")),
                        portal.getString("world-name"),
                        portal.getInt("x"),
                        portal.getInt("y"),
                        portal.getInt("z"),
                        PocketPortalAxis.valueOf(portal.getString("axis")))));
    }

    private static void write(ConfigurationSection section, PocketBaseState state) {
        section.set("level", state.level());
        section.set("biome", state.biome().name());
        section.set("flight-unlocked", state.flightUnlocked());
        section.set("flight-enabled", state.flightEnabled());
        section.set("hostile-mob-spawning", state.hostileMobSpawningEnabled());
        section.set("passive-mob-spawning", state.passiveMobSpawningEnabled());
        // Writes the portal's world id and name plus x, y, z and axis, the same six keys read
        // rebuilds the location from.
        state.activePortal().ifPresent(location -> {
            ConfigurationSection portal = section.createSection("active-portal");
            portal.set("world-id", location.worldId().toString());
            portal.set("world-name", location.worldName());
            portal.set("x", location.x());
            portal.set("y", location.y());
            portal.set("z", location.z());
            portal.set("axis", location.axis().name());
        });
    }
}
