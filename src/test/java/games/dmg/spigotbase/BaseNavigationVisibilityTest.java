/*
 * Checks the navigation threshold: with radius 10, x 35.5 is still within the radius plus buffer,
 * while x 35.6 is beyond it.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.BaseNavigationVisibility.isBeyondBorderBuffer;
import static games.dmg.spigotbase.PlayerStateTest.HOME;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

final class BaseNavigationVisibilityTest {
    @Test
    void showsOnlyBeyondRadiusPlusBuffer() {
        assertFalse(isBeyondBorderBuffer(HOME, 10, 35.5, 0.5));
        assertTrue(isBeyondBorderBuffer(HOME, 10, 35.6, 0.5));
    }
}
