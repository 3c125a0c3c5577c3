/*
 * Checks that PlayerState refuses combinations its progression rules forbid. It also provides the
 * at, housed and levels helpers that SecondaryProgressionServiceTest imports statically.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

final class PlayerStateTest {
    /**
     * Fixed base location reused by housed. Its world UUID (0,1) differs from the player UUID
     * (0,2) used in at.
     */
    static final BaseLocation HOME = new BaseLocation(new UUID(0, 1), "world", 0, 64, 0, 0, 0);

    static PlayerState at(int base) {
        // Setting the base level on a new player is the step that throws for a level the rules
        // refuse, such as the level 5 case in the test below.
        return PlayerState.newPlayer(new UUID(0, 2), "Alex").withBaseLevel(base);
    }

    static PlayerState housed(int base) {
        return at(base).withBase(HOME, Instant.EPOCH);
    }

    /** Base, size, flight, warm-up and cooldown levels, then n(avigation) f(light) v(isitors) b(order) s(pawnable). */
    static String levels(PlayerState p) {
        // The digits are joined without separators, so the format assumes every level is one
        // digit. For example, base 1 and size 1 with no flags read "11000".
        return "" + p.baseLevel() + p.sizeLevel() + p.flightLevel() + p.warmupLevel() + p.cooldownLevel()
            + (p.navigationEnabled() ? "n" : "") + (p.flightEnabled() ? "f" : "") + (p.visitorsEnabled() ? "v" : "")
            + (p.borderEnabled() ? "b" : "") + (p.spawnableOverlayEnabled() ? "s" : "");
    }

    @Test
    void refusesStatesTheProgressionCannotReach() {
        // Each lambda builds one state that should be unreachable, such as base level 5, a
        // negative placement total, or a feature turned on below the base level that unlocks it.
        // Every one must throw IllegalArgumentException.
        for (Executable invalid : new Executable[] {() -> at(5), () -> at(4).withTeleportLevels(4, 0),
            () -> at(0).withTotalBlocksPlaced(-1), () -> at(0).withSizeProgress(0, 0, 0, 1),
            () -> at(0).withFlightLevel(1, false), () -> at(1).withNavigationEnabled(true),
            () -> at(1).withFlightEnabled(true), () -> at(2).withTeleportLevels(0, 1),
            () -> at(3).withVisitorsEnabled(true), () -> at(1).withBorderEnabled(true),
            () -> housed(0).withSpawnableOverlayEnabled(true)}) {
            assertThrows(IllegalArgumentException.class, invalid);
        }
        // Administrative levels may drop a housed base-1 player with border and overlay on down to
        // base 0. The result is all zeros with no flags, so those toggles are cleared rather than
        // refused.
        assertEquals("00000", levels(housed(1).withBorderEnabled(true).withSpawnableOverlayEnabled(true)
            .withAdministrativeLevels(0, 0, 0, 0, 0, false, false, false)));
    }
}
