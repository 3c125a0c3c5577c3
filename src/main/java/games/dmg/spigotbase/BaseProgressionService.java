/*
 * Advances a player's base level as grass or dirt blocks are broken and returns the new state in a
 * ProgressionUpdate instead of changing the given PlayerState. Thresholds are read from the
 * settings provider on every call.
 */
package games.dmg.spigotbase;

public final class BaseProgressionService {
    private final PluginSettingsProvider settings;

    public BaseProgressionService(PluginSettings settings) {
        this(new PluginSettingsProvider(settings));
    }

    public BaseProgressionService(PluginSettingsProvider settings) {
        this.settings = settings;
    }

    public ProgressionUpdate recordGrassOrDirtBreak(PlayerState player) {
        // The counter saturates at Long.MAX_VALUE instead of wrapping to a negative value.
        long count = player.grassAndDirtBroken() == Long.MAX_VALUE
                ? Long.MAX_VALUE
                : player.grassAndDirtBroken() + 1L;
        int previousLevel = player.baseLevel();
        int baseLevel = previousLevel;

        if (previousLevel == 0 && count >= settings.current().baseUnlockBlocks()) {
            baseLevel = 1;
        }
        // This tests previousLevel, not baseLevel, so one break raises the level by at most one: a
        // level-0 player past both thresholds reaches only level 1.
        if (previousLevel == 1 && count >= settings.current().navigationUnlockBlocks()) {
            baseLevel = 2;
        }

        boolean unlocked = baseLevel != previousLevel;
        PlayerState updated = player.withGrassAndDirtProgress(count, baseLevel);
        // Navigation is switched on only at the moment level 2 is reached.
        if (unlocked && baseLevel == 2) {
            updated = updated.withNavigationEnabled(true);
        }
        return new ProgressionUpdate(updated, unlocked, false, false, false, false);
    }
}
