/*
 * Decides whether an owner can sell visits, which requires a base at exactly level 3. Also reports
 * how long a visitor must still wait for a given owner, using per-owner instants in the visitor's
 * state.
 */
package games.dmg.spigotbase;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

public final class VisitorPolicy {
    public boolean canPurchase(PlayerState owner) {
        return owner.baseLevel() == 3 && owner.base().isPresent();
    }

    public Optional<Duration> remaining(
            PlayerState visitor,
            UUID ownerId,
            Instant now
    ) {
        var availableAt = visitor.visitorCooldownUntil().get(ownerId);
        // The result is empty when no instant is stored for this owner, or when the stored instant
        // has already been reached.
        if (availableAt == null || !now.isBefore(availableAt)) {
            return Optional.empty();
        }
        return Optional.of(Duration.between(now, availableAt));
    }
}
