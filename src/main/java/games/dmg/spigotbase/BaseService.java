/*
 * Decides whether a player may place or move their base, and applies it. A base needs level 1 or
 * higher, and a cooldown counted from the last placement blocks relocation. setBase checks
 * canSetBase before delegating to PlayerState.withBase.
 */
package games.dmg.spigotbase;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

public final class BaseService {
    private final PluginSettingsProvider settings;

    public BaseService(PluginSettings settings) {
        this(new PluginSettingsProvider(settings));
    }

    public BaseService(PluginSettingsProvider settings) {
        this.settings = settings;
    }

    public boolean canSetBase(PlayerState player, Instant now) {
        if (player.baseLevel() < 1) {
            return false;
        }
        return relocationRemaining(player, now).isEmpty();
    }

    public Optional<Duration> relocationRemaining(PlayerState player, Instant now) {
        // A player with no earlier base has no cooldown.
        if (player.baseLevel() < 1 || player.lastBaseSet().isEmpty()) {
            return Optional.empty();
        }

        Instant availableAt = player.lastBaseSet().orElseThrow()
                .plusSeconds(settings.current().relocationCooldownSeconds());
        // Relocation is allowed exactly at availableAt. With the base set at 100s and a 60s
        // cooldown, the remaining time at 150s is 10s.
        if (!now.isBefore(availableAt)) {
            return Optional.empty();
        }
        return Optional.of(Duration.between(now, availableAt));
    }

    public PlayerState setBase(PlayerState player, BaseLocation location, Instant now) {
        if (!canSetBase(player, now)) {
            // Callers should check canSetBase first, because this throws instead of returning the
            // player unchanged.
            throw new IllegalStateException("base cannot be set yet");
        }
        return player.withBase(location, now);
    }
}
