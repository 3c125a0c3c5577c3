/*
 * Holds every player's state in memory, keyed by UUID, after loading it once from the YAML
 * repository in the constructor. player and update change only memory and set a dirty flag, which
 * saveIfDirty later uses to write the whole map. updateAndSave instead writes a copy immediately
 * and replaces the in-memory map only after that save succeeds.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class BaseStateManager {
    private final YamlBaseStateRepository repository;
    private final Logger logger;
    private final Map<UUID, PlayerState> players;
    private boolean dirty;

    public BaseStateManager(YamlBaseStateRepository repository, Logger logger) throws IOException {
        this.repository = repository;
        this.logger = logger;
        this.players = new HashMap<>(repository.load().players());
    }

    /**
     * Creates and stores a fresh state for an unseen UUID, or refreshes a changed name. Either
     * change marks the map dirty for the next deferred save.
     */
    public PlayerState player(UUID playerId, String latestName) {
        PlayerState existing = players.get(playerId);
        if (existing == null) {
            PlayerState created = PlayerState.newPlayer(playerId, latestName);
            players.put(playerId, created);
            dirty = true;
            return created;
        }
        if (!existing.latestName().equals(latestName)) {
            existing = existing.withLatestName(latestName);
            players.put(playerId, existing);
            dirty = true;
        }
        return existing;
    }

    public PlayerState update(
            UUID playerId,
            String latestName,
            UnaryOperator<PlayerState> operation
    ) {
        // Ensures the operation cannot store a state under a different UUID than its map key.
        PlayerState updated = operation.apply(player(playerId, latestName));
        if (!updated.playerId().equals(playerId)) {
            throw new IllegalArgumentException("updated player ID cannot change");
        }
        players.put(playerId, updated);
        dirty = true;
        return updated;
    }

    public PlayerState updateAndSave(
            UUID playerId,
            String latestName,
            UnaryOperator<PlayerState> operation
    ) throws IOException {
        // Unlike update, a new or renamed player is not put into the map here, so a failed save
        // leaves memory exactly as it was.
        PlayerState current = players.getOrDefault(playerId, PlayerState.newPlayer(playerId, latestName));
        if (!current.latestName().equals(latestName)) {
            current = current.withLatestName(latestName);
        }
        PlayerState updated = operation.apply(current);
        if (!updated.playerId().equals(playerId)) {
            throw new IllegalArgumentException("updated player ID cannot change");
        }

        Map<UUID, PlayerState> proposed = new HashMap<>(players);
        proposed.put(playerId, updated);
        repository.save(new PersistentState(proposed));
        players.clear();
        players.putAll(proposed);
        // Clearing the flag is valid because the saved copy contained every pending change.
        dirty = false;
        return updated;
    }

    public Map<UUID, PlayerState> knownPlayers() {
        return Map.copyOf(players);
    }

    /**
     * Name matching ignores case. With duplicate names, which match wins depends on HashMap
     * iteration order.
     */
    public Optional<PlayerState> findByName(String name) {
        return players.values().stream()
                .filter(player -> player.latestName().equalsIgnoreCase(name))
                .findFirst();
    }

    public void saveIfDirty() {
        if (!dirty) {
            return;
        }
        try {
            repository.save(new PersistentState(players));
            dirty = false;
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save Spigot Base state", exception);
        }
    }
}
