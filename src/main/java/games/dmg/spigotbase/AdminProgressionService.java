/*
 * Applies administrator edits to a player's progression and returns the result built through
 * PlayerState's with methods. setLevel forces one path's level and keeps the base-level
 * prerequisites consistent. setProgress overwrites one counter and raises any levels that the
 * configured thresholds now allow. resetPath clears the counters that feed a path, then calls
 * setLevel with level 0. Thresholds are read from the settings provider on each call, so
 * configuration changes apply without a new service.
 */
package games.dmg.spigotbase;

import java.util.Map;

/** Applies explicit administrator progression changes. */
public final class AdminProgressionService {
    /**
     * Source of unlock thresholds; current() is consulted per call rather than cached.
     */
    private final PluginSettingsProvider settings;

    public AdminProgressionService() {
        // Uses settings built from an empty map, so thresholds are whatever PluginSettings.from
        // yields with no entries.
        this(new PluginSettingsProvider(PluginSettings.from(Map.of())));
    }

    public AdminProgressionService(final PluginSettingsProvider settings) {
        this.settings = settings;
    }

    /** Sets one path and clears higher dependencies that could not exist on its prerequisite. */
    public PlayerState setLevel(final PlayerState player, final ProgressionPath path, final int level) {
        int base = player.baseLevel();
        int size = player.sizeLevel();
        int flight = player.flightLevel();
        int warmup = player.warmupLevel();
        int cooldown = player.cooldownLevel();

        // Raising a dependent path lifts base to its prerequisite (1 for size and flight, 3 for
        // warm-up and cooldown) but never lowers it, while lowering base clears dependents; e.g.
        // base 4 set to 2 zeroes warm-up and cooldown but keeps size and flight.
        switch (path) {
            case BASE -> {
                requireRange(level, 0, 4, "base");
                base = level;
                // Both thresholds are checked independently, so setting base 0 clears all four
                // dependent paths.
                if (base < 3) {
                    warmup = 0;
                    cooldown = 0;
                }
                if (base < 1) {
                    size = 0;
                    flight = 0;
                }
            }
            case SIZE -> {
                requireRange(level, 0, 3, "size");
                size = level;
                if (level > 0) {
                    base = Math.max(base, 1);
                }
            }
            case FLIGHT -> {
                requireRange(level, 0, 3, "flight");
                flight = level;
                if (level > 0) {
                    base = Math.max(base, 1);
                }
            }
            case WARMUP -> {
                requireRange(level, 0, 3, "warm-up");
                warmup = level;
                if (level > 0) {
                    base = Math.max(base, 3);
                }
            }
            case COOLDOWN -> {
                requireRange(level, 0, 4, "cooldown");
                cooldown = level;
                if (level > 0) {
                    base = Math.max(base, 3);
                }
            }
        }

        // For paths other than BASE and FLIGHT, a toggle stays on only if it was already on and
        // the resulting levels still permit it.
        boolean navigation = base >= 2 && player.navigationEnabled();
        boolean flightEnabled = flight > 0 && player.flightEnabled();
        boolean visitors = base >= 4 && player.visitorsEnabled();
        // Setting base explicitly turns navigation and visitors on whenever the new level allows,
        // even if they were off.
        if (path == ProgressionPath.BASE) {
            navigation = base >= 2;
            visitors = base >= 4;
        }
        // Likewise a positive flight level switches flight on, and level 0 switches it off.
        if (path == ProgressionPath.FLIGHT) {
            flightEnabled = flight > 0;
        }
        return player.withAdministrativeLevels(
                base,
                size,
                flight,
                warmup,
                cooldown,
                navigation,
                flightEnabled,
                visitors);
    }

    /** Sets counters to an exact value and calculates newly allowed unlocks. */
    public PlayerState setProgress(
            final PlayerState player,
            final ProgressCounter counter,
            final long value) {
        // Rejected before any state is read, so no partial update occurs.
        if (value < 0) {
            throw new IllegalArgumentException("progress amount must not be negative");
        }

        long grassDirtBroken = player.grassAndDirtBroken();
        long stoneBroken = player.stoneBroken();
        long deepslateBroken = player.deepslateBroken();
        long obsidianBroken = player.obsidianBroken();
        long basePlacements = player.blocksPlacedInBase();
        long totalPlacements = player.totalBlocksPlaced();
        long baseBreaks = player.blocksBrokenInBase();

        // Only the chosen counter is replaced; the others keep the player's current values for the
        // threshold checks below.
        switch (counter) {
            case GRASS_DIRT -> grassDirtBroken = value;
            case STONE -> stoneBroken = value;
            case DEEPSLATE -> deepslateBroken = value;
            case OBSIDIAN -> obsidianBroken = value;
            case PLACEMENTS -> basePlacements = value;
            case TOTAL_PLACEMENTS -> totalPlacements = value;
            case BASE_BREAKS -> baseBreaks = value;
            default -> {
            }
        }

        PluginSettings config = this.settings.current();
        int base = player.baseLevel();
        // Counters only ever raise levels; lowering a counter below a threshold leaves earned
        // levels intact. If baseUnlockBlocks were 50 and navigationUnlockBlocks 200, a value of
        // 120 lifts base to at least 1 but not 2.
        if (grassDirtBroken >= config.navigationUnlockBlocks()) {
            base = Math.max(base, 2);
        } else if (grassDirtBroken >= config.baseUnlockBlocks()) {
            base = Math.max(base, 1);
        }

        int size = player.sizeLevel();
        if (stoneBroken >= config.stoneExpansionBlocks()) {
            base = Math.max(base, 1);
            size = Math.max(size, 1);
        }
        if (deepslateBroken >= config.deepslateExpansionBlocks()) {
            base = Math.max(base, 1);
            size = Math.max(size, 2);
        }
        if (obsidianBroken >= config.obsidianExpansionBlocks()) {
            base = Math.max(base, 1);
            size = Math.max(size, 3);
        }

        int warmup = player.warmupLevel();
        if (basePlacements >= config.teleportUnlockPlacements()) {
            base = Math.max(base, 3);
        }
        // Tiers are tested highest first, so only the top tier reached applies; meeting the third
        // tier but not the instant one gives at least 2.
        if (basePlacements >= config.instantWarmupPlacements()) {
            warmup = Math.max(warmup, 3);
        } else if (basePlacements >= config.thirdWarmupPlacements()) {
            warmup = Math.max(warmup, 2);
        } else if (basePlacements >= config.secondWarmupPlacements()) {
            warmup = Math.max(warmup, 1);
        }

        int cooldown = player.cooldownLevel();
        // The first cooldown threshold also unlocks base level 3, matching setLevel's prerequisite
        // for cooldown.
        if (baseBreaks >= config.firstCooldownBreaks()) {
            base = Math.max(base, 3);
        }
        if (baseBreaks >= config.instantCooldownBreaks()) {
            cooldown = Math.max(cooldown, 4);
        } else if (baseBreaks >= config.thirdCooldownBreaks()) {
            cooldown = Math.max(cooldown, 3);
        } else if (baseBreaks >= config.secondCooldownBreaks()) {
            cooldown = Math.max(cooldown, 2);
        } else if (baseBreaks >= config.firstCooldownBreaks()) {
            cooldown = Math.max(cooldown, 1);
        }

        // The total placement count is written through a separate call because
        // withProgressCounters takes only six counters.
        PlayerState updated = player
                .withProgressCounters(
                        grassDirtBroken,
                        stoneBroken,
                        deepslateBroken,
                        obsidianBroken,
                        basePlacements,
                        baseBreaks)
                .withTotalBlocksPlaced(totalPlacements);
        // The overlay is switched off when the total falls below its unlock, but this method never
        // switches it on.
        if (totalPlacements < config.spawnableOverlayUnlockPlacements()
                && updated.spawnableOverlayEnabled()) {
            updated = updated.withSpawnableOverlayEnabled(false);
        }

        // Flight level and all toggles pass through unchanged, since no counter here feeds the
        // flight path.
        return updated.withAdministrativeLevels(
                base,
                size,
                updated.flightLevel(),
                warmup,
                cooldown,
                updated.navigationEnabled(),
                updated.flightEnabled(),
                updated.visitorsEnabled());
    }

    /** Resets one path. */
    public PlayerState resetPath(final PlayerState player, final ProgressionPath path) {
        if (path == ProgressionPath.BASE) {
            // A base reset means a fresh player entry, not a partially reset old one.
            return PlayerState.newPlayer(player.playerId(), player.latestName());
        }

        // Each remaining path clears the counters that feed it, so a later setProgress cannot
        // immediately re-derive the level being reset.
        PlayerState next = switch (path) {
            case SIZE -> player.withProgressCounters(
                    player.grassAndDirtBroken(),
                    0,
                    0,
                    0,
                    player.blocksPlacedInBase(),
                    player.blocksBrokenInBase());
            // Flight has no counters, so only setLevel's zeroing and toggle-off apply.
            case FLIGHT -> player;
            case WARMUP -> player.withProgressCounters(
                    player.grassAndDirtBroken(),
                    player.stoneBroken(),
                    player.deepslateBroken(),
                    player.obsidianBroken(),
                    player.baseLevel() >= 3 ? settings.current().teleportUnlockPlacements() : 0,
                    player.blocksBrokenInBase());
            case COOLDOWN -> player.withProgressCounters(
                    player.grassAndDirtBroken(),
                    player.stoneBroken(),
                    player.deepslateBroken(),
                    player.obsidianBroken(),
                    player.blocksPlacedInBase(),
                    0);
            // Unreachable because BASE returned above; present only to make the switch expression
            // exhaustive.
            case BASE -> throw new IllegalStateException("base reset already handled");
        };
        // Level 0 never raises base and, for these paths, clears no other path.
        return setLevel(next, path, 0);
    }

    private static void requireRange(
            final int value,
            final int minimum,
            final int maximum,
            final String path) {
        // Both bounds are inclusive, so 0 and the maximum are accepted.
        if (value < minimum || value > maximum) {
            throw new IllegalArgumentException(
                    path + " level must be between " + minimum + " and " + maximum);
        }
    }
}
