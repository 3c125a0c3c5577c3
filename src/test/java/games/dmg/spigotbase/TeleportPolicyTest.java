/*
 * Checks TeleportPolicy's durations under default settings for each level, and how the remaining
 * cooldown counts from the last base teleport.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

final class TeleportPolicyTest {
    @Test
    void eachLevelShortensWarmupAndCooldown() {
        var policy = new TeleportPolicy(PluginSettings.from(Map.of()));
        for (int level = 0; level < 5; level++) {
            // The first level stops at 3 while the second runs to 4, which is why the warmup list
            // repeats 0 for the last two rounds.
            var player = at(3).withTeleportLevels(Math.min(level, 3), level);
            assertEquals(List.of(30L, 15L, 5L, 0L, 0L).get(level), policy.warmup(player).toSeconds());
            assertEquals(List.of(10_800L, 7200L, 3600L, 1800L, 0L).get(level), policy.cooldown(player).toSeconds());
        }
        // The last teleport is at the epoch, with level 3's 1800 s cooldown. At 1799 s, 1 s is
        // left; at 1800 s, none is left. The visitor warmup stays 1 s although the player's own
        // warmup is 0.
        var used = at(3).withTeleportLevels(3, 3).withLastBaseTeleport(Instant.EPOCH);
        assertEquals(List.of(Duration.ofSeconds(1), Optional.empty(), Optional.of(Duration.ofSeconds(1)),
            Optional.empty()), List.of(policy.visitorWarmup(used), policy.remainingCooldown(at(3), Instant.EPOCH),
            policy.remainingCooldown(used, Instant.ofEpochSecond(1799)),
            policy.remainingCooldown(used, Instant.ofEpochSecond(1800))));
    }
}
