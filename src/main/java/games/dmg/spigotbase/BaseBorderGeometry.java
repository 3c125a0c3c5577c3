/*
 * Computes, in the x/z plane, which points of a circular border are worth showing to one player.
 * It returns nothing when the player is more than VISIBILITY_DISTANCE from the ring. Otherwise it
 * places up to MAX_PARTICLES points and keeps only those within that distance of the player.
 */
package games.dmg.spigotbase;

import java.util.ArrayList;
import java.util.List;

final class BaseBorderGeometry {
    static final int MAX_PARTICLES = 64;
    static final double VISIBILITY_DISTANCE = 32.0D;

    private static final double PARTICLE_SPACING = 1.0D;

    private BaseBorderGeometry() {
    }

    static List<Point> visiblePoints(double centerX, double centerZ, int radius,
                                     double playerX, double playerZ) {
        if (radius <= 0) throw new IllegalArgumentException("border radius must be positive");
        // Small circles are drawn whole; larger ones get an evenly spaced arc of at most
        // MAX_PARTICLES points centred on the direction of the player.
        double playerRadius = Math.hypot(playerX - centerX, playerZ - centerZ);
        // This measures distance from the ring itself, so a player deep inside a large base also
        // gets no points.
        if (Math.abs(playerRadius - radius) > VISIBILITY_DISTANCE) return List.of();
        double circumference = 2.0D * Math.PI * radius;
        // For radius 5 the circumference is about 31.4, which gives 32 points spread over the
        // whole circle. For radius 20 it is about 125.7, so the count caps at 64 points one block
        // apart, covering an arc of about 3.2 radians.
        int count = Math.min(MAX_PARTICLES, Math.max(1, (int) Math.ceil(circumference / PARTICLE_SPACING)));
        double centerAngle = Math.atan2(playerZ - centerZ, playerX - centerX);
        double angleStep = circumference <= MAX_PARTICLES
                ? (2.0D * Math.PI / count)
                : PARTICLE_SPACING / radius;
        double startAngle = circumference <= MAX_PARTICLES
                ? 0.0D
                : centerAngle - angleStep * (count - 1) / 2.0D;
        List<Point> points = new ArrayList<>(count);
        double visibilitySquared = VISIBILITY_DISTANCE * VISIBILITY_DISTANCE;
        for (int index = 0; index < count; index++) {
            double angle = startAngle + angleStep * index;
            double x = centerX + radius * Math.cos(angle);
            double z = centerZ + radius * Math.sin(angle);
            double deltaX = x - playerX;
            double deltaZ = z - playerZ;
            if (deltaX * deltaX + deltaZ * deltaZ <= visibilitySquared) {
                points.add(new Point(x, z));
            }
        }
        return List.copyOf(points);
    }

    record Point(double x, double z) {
    }
}
