/*
 * Checks the border points visiblePoints returns near a player. A radius-10 circle seen from its
 * centre gives 63 points, and a radius-100 edge gives none there. Standing on the edge gives 64
 * points on the circle, and standing 25 beyond it gives fewer, all within 32 blocks.
 */
package games.dmg.spigotbase;

import static games.dmg.spigotbase.BaseBorderGeometry.visiblePoints;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

final class BaseBorderGeometryTest {
    @Test
    void drawsAnArcNearThePlayer() {
        assertEquals(63, visiblePoints(0, 0, 10, 0, 0).size());
        assertTrue(visiblePoints(0, 0, 100, 0, 0).isEmpty());
        var arc = visiblePoints(0, 0, 100, 0, 100);
        assertEquals(64, arc.size());
        assertTrue(arc.stream().allMatch(p -> p.z() > 90 && Math.abs(Math.hypot(p.x(), p.z()) - 100) < 1e-9));
        var outside = visiblePoints(0, 0, 100, 0, 125);
        assertTrue(!outside.isEmpty() && outside.size() < 64
            && outside.stream().allMatch(p -> Math.hypot(p.x(), p.z() - 125) <= 32));
    }
}
