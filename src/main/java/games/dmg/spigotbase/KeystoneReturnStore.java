/*
 * Keeps each player's keystone return point in memory, backed by YamlKeystoneReturnRepository, and
 * loads all entries once at construction.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

final class KeystoneReturnStore {
    private final YamlKeystoneReturnRepository repository;
    private final Map<UUID, BaseLocation> places;

    KeystoneReturnStore(YamlKeystoneReturnRepository repository) throws IOException {
        this.repository = repository;
        this.places = new HashMap<>(repository.load());
    }

    Optional<BaseLocation> get(UUID playerId) {
        return Optional.ofNullable(places.get(playerId));
    }

    /**
     * The whole proposed map is saved before the in-memory map changes, so if save throws
     * IOException the memory still matches the last saved file.
     */
    void remember(UUID playerId, BaseLocation place) throws IOException {
        Map<UUID, BaseLocation> proposed = new HashMap<>(places);
        proposed.put(playerId, place);
        repository.save(proposed);
        places.put(playerId, place);
    }

    /**
     * Uses the same save-first order as remember; forgetting a player with no entry still rewrites
     * the file.
     */
    void forget(UUID playerId) throws IOException {
        Map<UUID, BaseLocation> proposed = new HashMap<>(places);
        proposed.remove(playerId);
        repository.save(proposed);
        places.remove(playerId);
    }
}
