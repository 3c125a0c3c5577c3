/*
 * Moves a player's size level up one stage at a time by counting broken blocks: stone counts only
 * at size 0, deepslate only at size 1, obsidian only at size 2, and reaching that stage's
 * configured threshold raises the level. Observed elytra raise the flight level, capped at 3.
 * Every method returns a ProgressionUpdate with the new PlayerState; inputs that don't qualify
 * come back unchanged. Thresholds are read from settings.current() on each call, so changes apply
 * to the next break.
 */
package games.dmg.spigotbase;

public final class SecondaryProgressionService {
    private final PluginSettingsProvider settings;

    public SecondaryProgressionService(PluginSettings settings) {
        this(new PluginSettingsProvider(settings));
    }

    public SecondaryProgressionService(PluginSettingsProvider settings) {
        this.settings = settings;
    }

    public ProgressionUpdate recordStoneBreak(PlayerState player) {
        // A base level of at least 1 is required, and once size is past 0 stone is ignored, so the
        // stone counter stops growing after the unlock.
        if (player.baseLevel() < 1 || player.sizeLevel() != 0) {
            return ProgressionUpdate.unchanged(player);
        }
        long count = increment(player.stoneBroken());
        // With a threshold of 100, the 99th break keeps size 0; the 100th reaches 100, sets size 1
        // and the second flag, which is true only on an unlocking break.
        boolean unlocked = count >= settings.current().stoneExpansionBlocks();
        return new ProgressionUpdate(
            player.withSizeProgress(
                count,
                player.deepslateBroken(),
                player.obsidianBroken(),
                unlocked ? 1 : 0
            ),
            false,
            unlocked,
            false,
            false,
            false
        );
    }

    public ProgressionUpdate recordDeepslateBreak(PlayerState player) {
        if (player.baseLevel() < 1 || player.sizeLevel() != 1) {
            return ProgressionUpdate.unchanged(player);
        }
        long count = increment(player.deepslateBroken());
        boolean unlocked = count >= settings.current().deepslateExpansionBlocks();
        return new ProgressionUpdate(
            player.withSizeProgress(
                player.stoneBroken(),
                count,
                player.obsidianBroken(),
                unlocked ? 2 : 1
            ),
            false,
            unlocked,
            false,
            false,
            false
        );
    }

    public ProgressionUpdate recordObsidianBreak(PlayerState player) {
        if (player.baseLevel() < 1 || player.sizeLevel() != 2) {
            return ProgressionUpdate.unchanged(player);
        }
        long count = increment(player.obsidianBroken());
        boolean unlocked = count >= settings.current().obsidianExpansionBlocks();
        return new ProgressionUpdate(
            player.withSizeProgress(
                player.stoneBroken(),
                player.deepslateBroken(),
                count,
                unlocked ? 3 : 2
            ),
            false,
            unlocked,
            false,
            false,
            false
        );
    }

    public ProgressionUpdate observeElytraCount(PlayerState player, int elytraCount) {
        // Clamps the count into 0..3, e.g. -1 gives 0 and 5 gives 3; a level not above the current
        // one returns unchanged, so flight never goes down.
        int level = Math.min(3, Math.max(0, elytraCount));
        if (
            player.baseLevel() < 1 ||
                player.base().isEmpty() ||
                level <= player.flightLevel()
        ) {
            return ProgressionUpdate.unchanged(player);
        }
        return new ProgressionUpdate(
            player.withFlightLevel(level, true),
            false,
            false,
            true,
            false,
            false
        );
    }

    private static long increment(long value) {
        // Saturates at Long.MAX_VALUE instead of wrapping to a negative count.
        return value == Long.MAX_VALUE ? Long.MAX_VALUE : value + 1L;
    }
}
