/*
 * Gives callers one entry point for Pocket Bases, combining the stored state in
 * PocketBaseStateManager with the world changes made by PocketBaseWorldService. upgrade and
 * setBiome change the world first and then save state. The mob-spawning setters save first and
 * then push the saved flags to the world. Each change returns the newly saved state.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;

final class PocketBaseManager {
    private final PocketBaseStateManager states;
    private final PocketBaseWorldService worlds;
    private final PocketBasePolicy policy;

    PocketBaseManager(PocketBaseStateManager states, PocketBaseWorldService worlds,
                      PluginSettingsProvider settings) {
        this.states = states;
        this.worlds = worlds;
        // The policy is built here from the settings and exposed through policy().
        this.policy = new PocketBasePolicy(settings);
    }

    void loadWorlds() {
        worlds.loadExisting(states.states());
    }

    PocketBaseState state(UUID ownerId) {
        return states.state(ownerId);
    }

    Map<UUID, PocketBaseState> states() {
        return states.states();
    }

    PocketBasePolicy policy() {
        return policy;
    }

    Optional<UUID> ownerForPocketWorld(UUID worldId) {
        return worlds.ownerForWorld(worldId);
    }

    /**
     * Raises the level by one, e.g. a locked base at level 0 expands from 0 to 1 in its current
     * biome. At MAX_LEVEL it throws IllegalStateException before touching the world, and if expand
     * throws, the level is not saved.
     */
    PocketBaseState upgrade(UUID ownerId) throws IOException {
        PocketBaseState current = states.state(ownerId);
        int previousLevel = current.level();
        if (previousLevel >= PocketBasePolicy.MAX_LEVEL) {
            throw new IllegalStateException("Pocket Base is already at level " + PocketBasePolicy.MAX_LEVEL);
        }
        worlds.expand(ownerId, previousLevel, previousLevel + 1, current.biome());
        return states.updateAndSave(ownerId, state -> state.withLevel(previousLevel + 1));
    }

    /**
     * The biome is applied to the world at the owner's current level before it is saved.
     */
    PocketBaseState setBiome(UUID ownerId, PocketBaseBiome biome) throws IOException {
        worlds.setBiome(ownerId, states.state(ownerId).level(), biome);
        return states.updateAndSave(ownerId, current -> current.withBiome(biome));
    }

    PocketBaseState setFlightEnabled(UUID ownerId, boolean enabled) throws IOException {
        // Keeps the stored unlocked flag and only changes whether flight is on.
        return states.updateAndSave(ownerId, current -> current.withFlight(current.flightUnlocked(), enabled));
    }

    PocketBaseState unlockFlight(UUID ownerId) throws IOException {
        // Unlocking also switches flight on.
        return states.updateAndSave(ownerId, current -> current.withFlight(true, true));
    }

    /**
     * Each mob setter keeps the other category's saved flag, so toggling hostile spawning leaves
     * passive spawning as it was.
     */
    PocketBaseState setHostileMobSpawning(UUID ownerId, boolean enabled) throws IOException {
        return applyMobSpawning(states.updateAndSave(ownerId,
                current -> current.withMobSpawning(enabled, current.passiveMobSpawningEnabled())));
    }

    PocketBaseState setPassiveMobSpawning(UUID ownerId, boolean enabled) throws IOException {
        return applyMobSpawning(states.updateAndSave(ownerId,
                current -> current.withMobSpawning(current.hostileMobSpawningEnabled(), enabled)));
    }

    Location arrival(UUID ownerId) {
        return worlds.arrival(ownerId);
    }

    PocketPortalLocation returnPortal(UUID ownerId) {
        return worlds.returnPortal(ownerId);
    }

    boolean returnPortalIsIntact(UUID ownerId) {
        // Checks the portal position that the world service reports for this owner.
        return worlds.returnPortalIsIntact(ownerId, worlds.returnPortal(ownerId));
    }

    PocketBaseState setActivePortal(UUID ownerId, PocketPortalLocation portal) throws IOException {
        return states.updateAndSave(ownerId, current -> current.withActivePortal(Optional.of(portal)));
    }

    PocketBaseState clearActivePortal(UUID ownerId) throws IOException {
        return states.updateAndSave(ownerId, current -> current.withActivePortal(Optional.empty()));
    }

    /**
     * Pushes both saved flags to the owner's pocket world so the world matches the state just
     * saved.
     */
    private PocketBaseState applyMobSpawning(PocketBaseState updated) {
        worlds.setMobSpawning(updated.ownerId(), updated.hostileMobSpawningEnabled(),
                updated.passiveMobSpawningEnabled());
        return updated;
    }
}
