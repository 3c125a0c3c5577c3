/*
 * Names the horizontal direction along which a portal frame's width runs.
 */
package games.dmg.spigotbase;

public enum PocketPortalAxis {
    X,
    Z
}
