/*
 * Pairs a player's resulting state with one flag per progression path, telling whether that path
 * unlocked a level.
 */
package games.dmg.spigotbase;

public record ProgressionUpdate(
    PlayerState player,
    boolean unlockedBaseLevel,
    boolean unlockedSizeLevel,
    boolean unlockedFlightLevel,
    boolean unlockedWarmupLevel,
    boolean unlockedCooldownLevel
) {
    public ProgressionUpdate {
        if (player == null) {
            throw new IllegalArgumentException("player is required");
        }
    }

    /**
     * All five flags false, for updates that unlocked nothing.
     */
    public static ProgressionUpdate unchanged(PlayerState player) {
        return new ProgressionUpdate(player, false, false, false, false, false);
    }
}
