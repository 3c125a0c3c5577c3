/*
 * Turns a player's warm-up and cooldown levels into durations using the current settings. It also
 * computes how much cooldown is left after the last base teleport. Visitor warm-ups use the
 * owner's warm-up but never go below one second.
 */
package games.dmg.spigotbase;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

public final class TeleportPolicy {
    private final PluginSettingsProvider settings;

    /**
     * Wraps a fixed settings snapshot in a provider, so both constructors read values the same
     * way.
     */
    public TeleportPolicy(PluginSettings settings) {
        this(new PluginSettingsProvider(settings));
    }

    public TeleportPolicy(PluginSettingsProvider settings) {
        this.settings = settings;
    }

    public Duration warmup(PlayerState player) {
        // Levels 0 to 2 map to configured seconds, level 3 means no warm-up, and any other level
        // throws.
        return switch (player.warmupLevel()) {
            case 0 -> Duration.ofSeconds(settings.current().initialWarmupSeconds());
            case 1 -> Duration.ofSeconds(settings.current().secondWarmupSeconds());
            case 2 -> Duration.ofSeconds(settings.current().thirdWarmupSeconds());
            case 3 -> Duration.ZERO;
            default -> throw new IllegalArgumentException("unknown warm-up level");
        };
    }

    public Duration visitorWarmup(PlayerState owner) {
        var warmup = warmup(owner);
        // The warm-up is raised to at least one second. For example, an owner at warm-up level 3
        // has zero warm-up, but visitors still wait 1 second.
        return warmup.compareTo(Duration.ofSeconds(1)) < 0
                ? Duration.ofSeconds(1)
                : warmup;
    }

    public Duration cooldown(PlayerState player) {
        // Levels 0 to 3 use configured seconds, level 4 removes the cooldown, and any other level
        // throws.
        return switch (player.cooldownLevel()) {
            case 0 -> Duration.ofSeconds(
                    settings.current().initialTeleportCooldownSeconds());
            case 1 -> Duration.ofSeconds(
                    settings.current().secondTeleportCooldownSeconds());
            case 2 -> Duration.ofSeconds(
                    settings.current().thirdTeleportCooldownSeconds());
            case 3 -> Duration.ofSeconds(
                    settings.current().fourthTeleportCooldownSeconds());
            case 4 -> Duration.ZERO;
            default -> throw new IllegalArgumentException("unknown cooldown level");
        };
    }

    /**
     * Worked example: the last teleport was at 100 s and the cooldown is 30 s, so teleports are
     * available at 130 s. At 120 s this returns 10 s, and at 130 s or later it returns empty. A
     * player who has never teleported also gets empty.
     */
    public Optional<Duration> remainingCooldown(PlayerState player, Instant now) {
        if (player.lastBaseTeleport().isEmpty()) {
            return Optional.empty();
        }
        var availableAt = player.lastBaseTeleport().orElseThrow().plus(cooldown(player));
        if (!now.isBefore(availableAt)) {
            return Optional.empty();
        }
        return Optional.of(Duration.between(now, availableAt));
    }
}
