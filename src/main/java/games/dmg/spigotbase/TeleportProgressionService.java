/*
 * Advances teleport progression from block placements and breaks inside a base. At base level 2,
 * counting placements can promote the base to level 3. From level 3 on, the placement count sets
 * the warm-up level and the break count sets the cooldown level, each looked up against configured
 * thresholds. Levels only rise, because each new level is the larger of the stored level and the
 * computed one. The returned update flags which of these levels changed.
 */
package games.dmg.spigotbase;

public final class TeleportProgressionService {
    private final PluginSettingsProvider settings;

    public TeleportProgressionService(PluginSettings settings) {
        this(new PluginSettingsProvider(settings));
    }

    public TeleportProgressionService(PluginSettingsProvider settings) {
        this.settings = settings;
    }

    public ProgressionUpdate recordPlacement(PlayerState player) {
        // Placements count only when the player has a base at level 2 or higher. Otherwise the
        // state is returned unchanged and the counter does not grow.
        if (player.baseLevel() < 2
                || player.base().isEmpty()) {
            return ProgressionUpdate.unchanged(player);
        }

        var placements = increment(player.blocksPlacedInBase());
        int baseLevel = player.baseLevel();
        // Only level 2 is promoted, and only to 3, so a single placement raises the level by at
        // most one.
        if (baseLevel == 2
                && placements >= settings.current().teleportUnlockPlacements()) {
            baseLevel = 3;
        }
        // While the base is still at level 2, warm-up stays at 0. After promotion, warm-up never
        // drops below the stored level, even if thresholds in the settings are later raised.
        int warmupLevel = baseLevel >= 3
                ? Math.max(player.warmupLevel(), warmupLevel(placements))
                : 0;
        var updated = player.withTeleportProgress(
                placements,
                player.blocksBrokenInBase(),
                warmupLevel,
                player.cooldownLevel(),
                baseLevel);
        // The first flag reports a base-level increase and the fifth reports a warm-up increase.
        // The other flags are always false here.
        return new ProgressionUpdate(updated, baseLevel > player.baseLevel(),
                false, false, warmupLevel > player.warmupLevel(), false);
    }

    public ProgressionUpdate recordBreak(PlayerState player) {
        // Breaks count only once the base is at level 3, and only while a base exists.
        if (player.baseLevel() < 3
                || player.base().isEmpty()) {
            return ProgressionUpdate.unchanged(player);
        }

        var breaks = increment(player.blocksBrokenInBase());
        // Taking the maximum keeps the cooldown level from falling.
        int cooldownLevel = Math.max(player.cooldownLevel(), cooldownLevel(breaks));
        var updated = player.withTeleportProgress(
                player.blocksPlacedInBase(),
                breaks,
                player.warmupLevel(),
                cooldownLevel,
                player.baseLevel());
        // Only the sixth flag, which reports a cooldown increase, can be true for a break.
        return new ProgressionUpdate(updated, false, false, false, false,
                cooldownLevel > player.cooldownLevel());
    }

    private int warmupLevel(long placements) {
        // Thresholds are checked from highest to lowest. For example, with thresholds of 10, 50
        // and 100, a count of 60 returns level 2, and a count of 5 returns 0.
        if (placements >= settings.current().instantWarmupPlacements()) {
            return 3;
        }
        if (placements >= settings.current().thirdWarmupPlacements()) {
            return 2;
        }
        if (placements >= settings.current().secondWarmupPlacements()) {
            return 1;
        }
        return 0;
    }

    private int cooldownLevel(long breaks) {
        if (breaks >= settings.current().instantCooldownBreaks()) {
            return 4;
        }
        if (breaks >= settings.current().thirdCooldownBreaks()) {
            return 3;
        }
        if (breaks >= settings.current().secondCooldownBreaks()) {
            return 2;
        }
        if (breaks >= settings.current().firstCooldownBreaks()) {
            return 1;
        }
        return 0;
    }

    /**
     * Stops at Long.MAX_VALUE, so a maxed-out counter never wraps to a negative value.
     */
    private static long increment(long value) {
        return value == Long.MAX_VALUE ? Long.MAX_VALUE : value + 1L;
    }
}
