/*
 * Checks that canPurchase holds only for a housed player at base level 3, and that visitor
 * cooldowns are kept per owner.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.PlayerStateTest.at;
import static games.dmg.spigotbase.PlayerStateTest.housed;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

final class VisitorPolicyTest {
    @Test
    void buysFromBaseThreeAndCoolsDownPerOwner() {
        var policy = new VisitorPolicy();
        assertEquals(List.of(true, false, false), List.of(policy.canPurchase(housed(3)),
            policy.canPurchase(at(3)), policy.canPurchase(housed(4))));
        var owner = new UUID(0, 9);
        // The stored instant acts as the cooldown's end. At the epoch, 1 minute is left; at 60 s,
        // nothing is. Another owner's cooldown is empty.
        var visitor = at(0).withVisitorCooldown(owner, Instant.ofEpochSecond(60));
        assertEquals(List.of(Optional.of(Duration.ofMinutes(1)), Optional.empty(), Optional.empty()), List.of(
            policy.remaining(visitor, owner, Instant.EPOCH), policy.remaining(visitor, new UUID(0, 8), Instant.EPOCH),
            policy.remaining(visitor, owner, Instant.ofEpochSecond(60))));
    }
}
