// Stand-in for the Paper API: a 3D vector.
package org.bukkit.util;

/**
 * Unlike Paper's, equals is not overridden here: vectors compare by identity.
 */
public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public Vector normalize() { return multiply(1 / Math.sqrt(lengthSquared())); }
    @Override public Vector clone() { return new Vector(x, y, z); }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public Vector multiply(int factor) { return multiply((double) factor); }
}
