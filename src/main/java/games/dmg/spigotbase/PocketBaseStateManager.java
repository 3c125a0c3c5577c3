/*
 * Caches every Pocket Base state loaded from YamlPocketBaseRepository and writes the whole map
 * back on each change.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

final class PocketBaseStateManager {
    private final YamlPocketBaseRepository repository;
    private final Map<UUID, PocketBaseState> states;

    PocketBaseStateManager(YamlPocketBaseRepository repository) throws IOException {
        this.repository = repository;
        this.states = new HashMap<>(repository.load());
    }

    PocketBaseState state(UUID ownerId) {
        // Unknown owners get a fresh locked state that is not stored until updateAndSave runs for
        // them.
        return states.getOrDefault(ownerId, PocketBaseState.locked(ownerId));
    }

    Map<UUID, PocketBaseState> states() {
        // Returns an immutable snapshot, so callers can't change the cache through it.
        return Map.copyOf(states);
    }

    /**
     * The operation runs on the current or locked state. The full map is saved before the cache is
     * updated, so an IOException leaves the cache matching the file.
     */
    PocketBaseState updateAndSave(UUID ownerId, UnaryOperator<PocketBaseState> operation) throws IOException {
        PocketBaseState updated = operation.apply(state(ownerId));
        Map<UUID, PocketBaseState> proposed = new HashMap<>(states);
        proposed.put(ownerId, updated);
        repository.save(proposed);
        states.put(ownerId, updated);
        return updated;
    }
}
