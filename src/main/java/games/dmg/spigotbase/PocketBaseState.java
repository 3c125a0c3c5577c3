/*
 * Holds one owner's saved Pocket Base settings as an immutable record. Each with-method returns a
 * copy with only the named fields replaced, so callers such as
 * PocketBaseStateManager.updateAndSave build new states rather than change old ones.
 */
package games.dmg.spigotbase;

import java.util.Optional;
import java.util.UUID;

record PocketBaseState(
        UUID ownerId,
        int level,
        PocketBaseBiome biome,
        boolean flightUnlocked,
        boolean flightEnabled,
        boolean hostileMobSpawningEnabled,
        boolean passiveMobSpawningEnabled,
        Optional<PocketPortalLocation> activePortal
) {
    /**
     * Default for owners with no saved entry: level 0, which keystone entry refuses, the void
     * biome, flight and mob spawning off, and no active portal.
     */
    static PocketBaseState locked(UUID ownerId) {
        return new PocketBaseState(ownerId, 0, PocketBaseBiome.THE_VOID, false, false, false, false,
                Optional.empty());
    }

    PocketBaseState withLevel(int newLevel) {
        return new PocketBaseState(ownerId, newLevel, biome, flightUnlocked, flightEnabled,
                hostileMobSpawningEnabled, passiveMobSpawningEnabled, activePortal);
    }

    PocketBaseState withBiome(PocketBaseBiome newBiome) {
        return new PocketBaseState(ownerId, level, newBiome, flightUnlocked, flightEnabled,
                hostileMobSpawningEnabled, passiveMobSpawningEnabled, activePortal);
    }

    PocketBaseState withFlight(boolean unlocked, boolean enabled) {
        return new PocketBaseState(ownerId, level, biome, unlocked, enabled,
                hostileMobSpawningEnabled, passiveMobSpawningEnabled, activePortal);
    }

    PocketBaseState withMobSpawning(boolean hostileEnabled, boolean passiveEnabled) {
        return new PocketBaseState(ownerId, level, biome, flightUnlocked, flightEnabled,
                hostileEnabled, passiveEnabled, activePortal);
    }

    /**
     * Takes an Optional so the same method both sets and clears the portal.
     */
    PocketBaseState withActivePortal(Optional<PocketPortalLocation> portal) {
        return new PocketBaseState(ownerId, level, biome, flightUnlocked, flightEnabled,
                hostileMobSpawningEnabled, passiveMobSpawningEnabled, portal);
    }
}
