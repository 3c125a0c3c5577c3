/*
 * Maps each player's PlayerState to and from a YAML section keyed by their UUID, with
 * YamlStateFile doing the file reading and writing. read and write use the same keys. Optional
 * values (base, last base set, last base teleport) are written only when present, so reading them
 * back yields empty.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

final class YamlBaseStateRepository {
    private final Path file;

    YamlBaseStateRepository(Path file) {
        this.file = file;
    }

    PersistentState load() throws IOException {
        return new PersistentState(YamlStateFile.read(file, YamlBaseStateRepository::read));
    }

    void save(PersistentState state) throws IOException {
        YamlStateFile.write(file, state.players(), YamlBaseStateRepository::write);
    }

    /**
     * Missing keys fall back to Bukkit's defaults: 0 for ints and longs, false for booleans and
     * null for strings, so a file without a given key still loads.
     */
    private static PlayerState read(UUID playerId, ConfigurationSection section) {
        ConfigurationSection base = section.getConfigurationSection("base");
        Map<UUID, Instant> cooldowns = new HashMap<>();
        // Each key is an owner's UUID and each value an ISO-8601 instant string; a malformed UUID
        // or instant throws while loading.
        ConfigurationSection cooldownSection = section.getConfigurationSection("visitor-cooldowns");
        if (cooldownSection != null) {
            for (String ownerId : cooldownSection.getKeys(false)) {
                // getKeys(false) reads only direct children, which gives one entry per owner.
                cooldowns.put(UUID.fromString(ownerId), Instant.parse(cooldownSection.getString(ownerId)));
            }
        }
        // Arguments must follow PlayerState's component order exactly. Many of them share the
        // types int, long or boolean, so swapping two of the same type would still compile.
        return new PlayerState(
                playerId,
                section.getString("latest-name"),
                base == null ? Optional.empty() : Optional.of(YamlStateFile.readLocation(base)),
                section.getInt("base-level"),
                section.getInt("size-level"),
                section.getInt("flight-level"),
                section.getInt("warmup-level"),
                section.getInt("cooldown-level"),
                section.getLong("grass-and-dirt-broken"),
                section.getLong("stone-broken"),
                section.getLong("deepslate-broken"),
                section.getLong("obsidian-broken"),
                section.getLong("blocks-placed-in-base"),
                section.getLong("blocks-broken-in-base"),
                section.getBoolean("navigation-enabled"),
                section.getBoolean("flight-enabled"),
                section.getBoolean("boss-bar-enabled"),
                section.getBoolean("visitors-enabled"),
                instant(section, "last-base-set"),
                instant(section, "last-base-teleport"),
                cooldowns,
                section.getBoolean("border-enabled"),
                section.getLong("total-blocks-placed"),
                section.getBoolean("spawnable-overlay-enabled"));
    }

    private static void write(ConfigurationSection section, PlayerState player) {
        section.set("latest-name", player.latestName());
        // createSection is called only when a base exists, and that is what read checks with
        // getConfigurationSection.
        player.base().ifPresent(base -> YamlStateFile.writeLocation(section.createSection("base"), base));
        section.set("base-level", player.baseLevel());
        section.set("size-level", player.sizeLevel());
        section.set("flight-level", player.flightLevel());
        section.set("warmup-level", player.warmupLevel());
        section.set("cooldown-level", player.cooldownLevel());
        section.set("grass-and-dirt-broken", player.grassAndDirtBroken());
        section.set("stone-broken", player.stoneBroken());
        section.set("deepslate-broken", player.deepslateBroken());
        section.set("obsidian-broken", player.obsidianBroken());
        section.set("blocks-placed-in-base", player.blocksPlacedInBase());
        section.set("blocks-broken-in-base", player.blocksBrokenInBase());
        section.set("navigation-enabled", player.navigationEnabled());
        section.set("flight-enabled", player.flightEnabled());
        section.set("boss-bar-enabled", player.bossBarEnabled());
        section.set("visitors-enabled", player.visitorsEnabled());
        // Instants are stored as Instant.toString text so that instant() can parse them back with
        // Instant.parse.
        player.lastBaseSet().ifPresent(instant -> section.set("last-base-set", instant.toString()));
        player.lastBaseTeleport().ifPresent(instant -> section.set("last-base-teleport", instant.toString()));
        // The section is created even with no cooldowns, and read loads it as an empty map.
        ConfigurationSection cooldowns = section.createSection("visitor-cooldowns");
        player.visitorCooldownUntil().forEach((ownerId, until) -> cooldowns.set(ownerId.toString(), until.toString()));
        section.set("border-enabled", player.borderEnabled());
        section.set("total-blocks-placed", player.totalBlocksPlaced());
        section.set("spawnable-overlay-enabled", player.spawnableOverlayEnabled());
    }

    /**
     * An absent key gives empty; a present but malformed value throws DateTimeParseException.
     */
    private static Optional<Instant> instant(ConfigurationSection section, String path) {
        return Optional.ofNullable(section.getString(path)).map(Instant::parse);
    }
}
