/*
 * Holds one player's progression as an immutable value: base location, upgrade tiers for base,
 * size, flight, warm-up and cooldown, block counters, feature toggles, and teleport and visitor
 * timestamps. The compact constructor fills in empty values for null optionals and the null map,
 * then checks ranges and rules that span several fields. Every instance, including each one
 * returned by a with-method, either meets those rules or fails with IllegalArgumentException. Each
 * with-method rebuilds the whole record with a few components replaced. Callers must therefore
 * pick a method, or an order of calls, whose result is valid at every step.
 */
package games.dmg.spigotbase;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Base, warm-up and cooldown tiers run 0 to 4, and size and flight tiers run 0 to 3. Going by the
 * error messages, base level 1 is "Base I" and 0 means no base tier yet. All long counters must be
 * zero or more.
 */
public record PlayerState(UUID playerId,
                          String latestName,
                          Optional<BaseLocation> base,
                          int baseLevel,
                          int sizeLevel,
                          int flightLevel,
                          int warmupLevel,
                          int cooldownLevel,
                          long grassAndDirtBroken,
                          long stoneBroken,
                          long deepslateBroken,
                          long obsidianBroken,
                          long blocksPlacedInBase,
                          long blocksBrokenInBase,
                          boolean navigationEnabled,
                          boolean flightEnabled,
                          boolean bossBarEnabled,
                          boolean visitorsEnabled,
                          Optional<Instant> lastBaseSet,
                          Optional<Instant> lastBaseTeleport,
                          Map<UUID, Instant> visitorCooldownUntil,
                          boolean borderEnabled,
                          long totalBlocksPlaced,
                          boolean spawnableOverlayEnabled) {

    /**
     * Null values are replaced before validation, so the rule checks below can call isEmpty on
     * base without a null check. Reassigning a parameter in a compact constructor sets the field
     * that gets stored.
     */
    public PlayerState {
        if (playerId == null) {
            throw new IllegalArgumentException("player ID is required");
        }
        if (latestName == null || latestName.isBlank()) {
            throw new IllegalArgumentException("latest player name is required");
        }
        base = base == null ? Optional.empty() : base;
        lastBaseSet = lastBaseSet == null ? Optional.empty() : lastBaseSet;
        lastBaseTeleport = lastBaseTeleport == null ? Optional.empty() : lastBaseTeleport;
        // Map.copyOf gives an immutable copy, so later changes to the caller's map do not reach
        // the record. It also throws NullPointerException, not IllegalArgumentException, for a
        // null key or value.
        visitorCooldownUntil = visitorCooldownUntil == null ? Map.of() : Map.copyOf(visitorCooldownUntil);
        // Bounds are inclusive. For example, a cooldownLevel of 4 passes and 5 throws "cooldown
        // level must be between 0 and 4".
        requireLevel(baseLevel, 0, 4, "base level");
        requireLevel(sizeLevel, 0, 3, "size level");
        requireLevel(flightLevel, 0, 3, "flight level");
        requireLevel(warmupLevel, 0, 3, "warm-up level");
        requireLevel(cooldownLevel, 0, 4, "cooldown level");
        requireNonNegative(grassAndDirtBroken, "grass and dirt broken");
        requireNonNegative(stoneBroken, "stone broken");
        requireNonNegative(deepslateBroken, "deepslate broken");
        requireNonNegative(obsidianBroken, "obsidian broken");
        requireNonNegative(blocksPlacedInBase, "blocks placed in base");
        requireNonNegative(blocksBrokenInBase, "blocks broken in base");
        requireNonNegative(totalBlocksPlaced, "total blocks placed");
        // A nonzero size or flight tier needs baseLevel of at least 1. For example, baseLevel 0
        // with flightLevel 1 throws, while baseLevel 1 with flightLevel 1 passes.
        if (baseLevel == 0 && (sizeLevel > 0 || flightLevel > 0)) {
            throw new IllegalArgumentException("secondary progression requires Base I");
        }
        // Navigation can be on only from baseLevel 2 upward. A state with navigation on at level 2
        // cannot later drop to level 1 unless navigation is turned off in the same call.
        if (baseLevel < 2 && navigationEnabled) {
            throw new IllegalArgumentException("navigation requires Base II");
        }
        // Flight can be on only with a flight tier of 1 or more. Because of the rule above, that
        // in turn means baseLevel must be at least 1.
        if (flightLevel == 0 && flightEnabled) {
            throw new IllegalArgumentException("enabled flight requires an unlocked flight tier");
        }
        // Any nonzero warm-up or cooldown tier needs baseLevel 3 or higher.
        if (baseLevel < 3 && (warmupLevel > 0 || cooldownLevel > 0)) {
            throw new IllegalArgumentException("teleport upgrades require Base III");
        }
        // Visitor access is allowed only at the top base level, 4.
        if (baseLevel < 4 && visitorsEnabled) {
            throw new IllegalArgumentException("visitor access requires Base IV");
        }
        // This needs both a tier and a stored location. Having a base location at baseLevel 0
        // fails, and so does having baseLevel 1 with no location.
        if (borderEnabled && (baseLevel < 1 || base.isEmpty())) {
            throw new IllegalArgumentException("border visualization requires an established Base I");
        }
        // Uses the same two conditions as the border rule.
        if (spawnableOverlayEnabled && (baseLevel < 1 || base.isEmpty())) {
            throw new IllegalArgumentException("spawnable overlay requires an established Base I");
        }
        if (visitorCooldownUntil.entrySet().stream()
                .anyMatch(entry -> entry.getKey() == null || entry.getValue() == null)) {
            throw new IllegalArgumentException("visitor cooldowns must be complete");
        }
    }

    /**
     * Passes border off, a total-placed count of 0 and overlay off. These defaults can never break
     * the border or overlay rules, so only the given fields decide whether construction succeeds.
     */
    public PlayerState(
            UUID playerId, String latestName, Optional<BaseLocation> base, int baseLevel, int sizeLevel,
            int flightLevel, int warmupLevel, int cooldownLevel,
            long grassAndDirtBroken, long stoneBroken, long deepslateBroken,
            long obsidianBroken, long blocksPlacedInBase, long blocksBrokenInBase,
            boolean navigationEnabled, boolean flightEnabled, boolean bossBarEnabled,
            boolean visitorsEnabled, Optional<Instant> lastBaseSet,
            Optional<Instant> lastBaseTeleport, Map<UUID, Instant> visitorCooldownUntil) {
        this(playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, false, 0L, false);
    }

    /**
     * Same as the shorter constructor, except that borderEnabled is passed through. A true value
     * still needs baseLevel of at least 1 and a present base, or it throws.
     */
    public PlayerState(
            UUID playerId, String latestName, Optional<BaseLocation> base, int baseLevel, int sizeLevel,
            int flightLevel, int warmupLevel, int cooldownLevel,
            long grassAndDirtBroken, long stoneBroken, long deepslateBroken,
            long obsidianBroken, long blocksPlacedInBase, long blocksBrokenInBase,
            boolean navigationEnabled, boolean flightEnabled, boolean bossBarEnabled,
            boolean visitorsEnabled, Optional<Instant> lastBaseSet,
            Optional<Instant> lastBaseTeleport, Map<UUID, Instant> visitorCooldownUntil,
            boolean borderEnabled) {
        this(playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, borderEnabled, 0L, false);
    }

    /**
     * Starts with no base, every tier and counter at zero, the boss bar on and every other toggle
     * off. Each gated flag is false, so this state passes every rule above.
     */
    public static PlayerState newPlayer(UUID playerId, String latestName) {
        return new PlayerState(playerId, latestName, Optional.empty(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                false, false, true, false, Optional.empty(), Optional.empty(), Map.of());
    }

    /**
     * A null or blank name throws, just as it does in the constructor.
     */
    public PlayerState withLatestName(String name) {
        return new PlayerState(playerId, name, base, baseLevel, sizeLevel, flightLevel, warmupLevel, cooldownLevel,
                grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase,
                navigationEnabled, flightEnabled, bossBarEnabled, visitorsEnabled,
                lastBaseSet, lastBaseTeleport, visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Replaces the grass-and-dirt counter and the base level together. Lowering the level can
     * throw if enabled features depend on it. For example, newBaseLevel 1 with navigation on
     * throws.
     */
    public PlayerState withGrassAndDirtProgress(long count, int newBaseLevel) {
        return new PlayerState(
                playerId, latestName, base, newBaseLevel, sizeLevel, flightLevel,
                warmupLevel, cooldownLevel, count, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase,
                navigationEnabled, flightEnabled, bossBarEnabled, visitorsEnabled,
                lastBaseSet, lastBaseTeleport, visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * The boss bar is not gated by any rule, so this cannot add a new validation failure.
     */
    public PlayerState withBossBarEnabled(boolean enabled) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel,
                warmupLevel, cooldownLevel, grassAndDirtBroken, stoneBroken,
                deepslateBroken, obsidianBroken, blocksPlacedInBase, blocksBrokenInBase,
                navigationEnabled, flightEnabled, enabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, borderEnabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Turning navigation on below baseLevel 2 throws. Turning it off always passes that rule.
     */
    public PlayerState withNavigationEnabled(boolean enabled) {
        return new PlayerState(playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase,
                enabled, flightEnabled, bossBarEnabled, visitorsEnabled,
                lastBaseSet, lastBaseTeleport, visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Replaces the stone, deepslate and obsidian counters and the size tier in one step. A level
     * above 0 while baseLevel is 0 throws, as does a level outside 0 to 3.
     */
    public PlayerState withSizeProgress(long stone, long deepslate, long obsidian, int level) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, level, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stone, deepslate,
                obsidian, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, borderEnabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Sets the tier and the flag together, so that dropping to level 0 with the flag false works
     * in one call. Level 0 with enabled true throws.
     */
    public PlayerState withFlightLevel(int level, boolean enabled) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, level, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase,
                navigationEnabled, enabled, bossBarEnabled, visitorsEnabled,
                lastBaseSet, lastBaseTeleport, visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Keeps the current tier. Enabling flight while flightLevel is 0 throws.
     */
    public PlayerState withFlightEnabled(boolean enabled) {
        return withFlightLevel(flightLevel, enabled);
    }

    /**
     * Sets the in-base counters, both teleport tiers and the base level at once, so a base can
     * rise to level 3 in the same call that grants a tier. For example, starting at level 2,
     * warm-up 1 with newBaseLevel 3 passes, but the same call with newBaseLevel 2 throws.
     */
    public PlayerState withTeleportProgress(long placements, long breaks, int newWarmupLevel,
                                            int newCooldownLevel, int newBaseLevel) {
        return new PlayerState(
                playerId, latestName, base, newBaseLevel, sizeLevel, flightLevel,
                newWarmupLevel, newCooldownLevel, grassAndDirtBroken, stoneBroken,
                deepslateBroken, obsidianBroken, placements, breaks,
                navigationEnabled, flightEnabled, bossBarEnabled, visitorsEnabled,
                lastBaseSet, lastBaseTeleport, visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Keeps the current counters and base level. Any tier above 0 therefore throws unless
     * baseLevel is already 3 or more.
     */
    public PlayerState withTeleportLevels(int newWarmupLevel, int newCooldownLevel) {
        return withTeleportProgress(blocksPlacedInBase, blocksBrokenInBase,
                newWarmupLevel, newCooldownLevel, baseLevel);
    }

    /**
     * Optional.of throws NullPointerException if usedAt is null. The visitor cooldown map is left
     * unchanged.
     */
    public PlayerState withLastBaseTeleport(Instant usedAt) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel,
                warmupLevel, cooldownLevel, grassAndDirtBroken, stoneBroken,
                deepslateBroken, obsidianBroken, blocksPlacedInBase, blocksBrokenInBase,
                navigationEnabled, flightEnabled, bossBarEnabled, visitorsEnabled,
                lastBaseSet, Optional.of(usedAt), visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Changes only the base level. Dependent toggles are not cleared here. For example, level 3
     * with visitors on throws, and level 0 with sizeLevel 1 throws.
     */
    public PlayerState withBaseLevel(int level) {
        return new PlayerState(
                playerId, latestName, base, level, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, borderEnabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Replaces the six progress counters but not totalBlocksPlaced. Any negative value throws.
     */
    public PlayerState withProgressCounters(long grassDirt, long stone, long deepslate,
                                            long obsidian, long placements, long baseBreaks) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassDirt, stone, deepslate, obsidian, placements, baseBreaks,
                navigationEnabled, flightEnabled, bossBarEnabled, visitorsEnabled,
                lastBaseSet, lastBaseTeleport, visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Sets all tiers and three toggles in one step, so an administrator can move between any two
     * valid setups without going through invalid ones. Border and overlay are cleared instead of
     * throwing when newBaseLevel is 0 or no base is set. For example, newBaseLevel 0 with the
     * border on gives border off. Navigation, flight and visitors are taken as given, so
     * newBaseLevel 1 with newNavigationEnabled true still throws.
     */
    public PlayerState withAdministrativeLevels(int newBaseLevel, int newSizeLevel, int newFlightLevel,
                                            int newWarmupLevel, int newCooldownLevel,
                                            boolean newNavigationEnabled, boolean newFlightEnabled,
                                            boolean newVisitorsEnabled) {
        return new PlayerState(
                playerId, latestName, base, newBaseLevel, newSizeLevel, newFlightLevel,
                newWarmupLevel, newCooldownLevel, grassAndDirtBroken, stoneBroken,
                deepslateBroken, obsidianBroken, blocksPlacedInBase, blocksBrokenInBase,
                newNavigationEnabled, newFlightEnabled, bossBarEnabled,
                newVisitorsEnabled, lastBaseSet, lastBaseTeleport,
                visitorCooldownUntil, borderEnabled && newBaseLevel >= 1 && base.isPresent(),
                totalBlocksPlaced, spawnableOverlayEnabled && newBaseLevel >= 1 && base.isPresent());
    }

    /**
     * Enabling visitors below baseLevel 4 throws.
     */
    public PlayerState withVisitorsEnabled(boolean enabled) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, enabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, borderEnabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Enabling the border throws unless baseLevel is at least 1 and a base location is stored.
     */
    public PlayerState withBorderEnabled(boolean enabled) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, enabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }


    /**
     * This counter is kept separate from blocksPlacedInBase. A negative count throws.
     */
    public PlayerState withTotalBlocksPlaced(long count) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, borderEnabled,
                count, spawnableOverlayEnabled);
    }

    /**
     * Uses the same gate as the border: a tier of at least 1 and a stored base.
     */
    public PlayerState withSpawnableOverlayEnabled(boolean enabled) {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, visitorCooldownUntil, borderEnabled,
                totalBlocksPlaced, enabled);
    }

    /**
     * The stored map is immutable, so entries are copied into a HashMap first. Calling put
     * replaces any earlier entry for the same owner. The constructor then makes its own immutable
     * copy, and that copy throws NullPointerException if ownerId or availableAt is null.
     */
    public PlayerState withVisitorCooldown(UUID ownerId, Instant availableAt) {
        var cooldowns = new HashMap<>(visitorCooldownUntil);
        cooldowns.put(ownerId, availableAt);
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, cooldowns, borderEnabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Clears only this player's last base teleport. Visitor cooldowns are kept.
     */
    public PlayerState withoutPersonalCooldown() {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                Optional.empty(), visitorCooldownUntil, borderEnabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Drops every visitor cooldown but keeps lastBaseTeleport.
     */
    public PlayerState withoutVisitorCooldowns() {
        return new PlayerState(
                playerId, latestName, base, baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken,
                obsidianBroken, blocksPlacedInBase, blocksBrokenInBase, navigationEnabled, flightEnabled,
                bossBarEnabled, visitorsEnabled, lastBaseSet,
                lastBaseTeleport, Map.of(), borderEnabled,
                totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Stores the location and the time it was set together. Levels and toggles stay the same. A
     * null location or setAt makes Optional.of throw NullPointerException.
     */
    public PlayerState withBase(BaseLocation location, Instant setAt) {
        return new PlayerState(
                playerId, latestName, Optional.of(location), baseLevel, sizeLevel, flightLevel, warmupLevel,
                cooldownLevel, grassAndDirtBroken, stoneBroken, deepslateBroken, obsidianBroken, blocksPlacedInBase,
                blocksBrokenInBase, navigationEnabled, flightEnabled, bossBarEnabled, visitorsEnabled,
                Optional.of(setAt), lastBaseTeleport, visitorCooldownUntil,
                borderEnabled, totalBlocksPlaced, spawnableOverlayEnabled);
    }

    /**
     * Both bounds are inclusive. The error message names the field and its range, such as "size
     * level must be between 0 and 3".
     */
    private static void requireLevel(int value, int minimum, int maximum, String name) {
        if (value < minimum || value > maximum) {
            throw new IllegalArgumentException(name + " must be between " + minimum + " and " + maximum);
        }
    }

    /**
     * Zero is accepted, and only values below zero throw.
     */
    private static void requireNonNegative(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
    }
}
