/*
 * Each run draws a private particle ring for every online player who has the border enabled and a
 * base set. Per-player state comes from BaseStateManager, and radius and vertical range come from
 * BaseBoundsService. BaseBorderGeometry picks the ring points near the player, and only that
 * player is sent END_ROD particles at those points.
 */
package games.dmg.spigotbase;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.entity.Player;

final class BaseBorderController implements Runnable {
    private final Server server;
    private final BaseStateManager stateManager;
    private final BaseBoundsService boundsService;

    BaseBorderController(Server server, BaseStateManager stateManager, BaseBoundsService boundsService) {
        this.server = server;
        this.stateManager = stateManager;
        this.boundsService = boundsService;
    }

    @Override
    public void run() {
        for (Player player : server.getOnlinePlayers()) {
            PlayerState state = stateManager.player(player.getUniqueId(), player.getName());
            if (!state.borderEnabled() || state.base().isEmpty()) continue;
            BaseLocation base = state.base().orElseThrow();
            // Players in a different world from the base are skipped, because the geometry
            // compares only x and z.
            if (!player.getWorld().getUID().equals(base.worldId())) continue;
            Location playerLocation = player.getLocation();
            // Show the border only while the player is within the base's vertical range.
            long minimumY = (long) base.y() - boundsService.verticalRange(state);
            long maximumY = (long) base.y() + boundsService.verticalRange(state);
            if (playerLocation.getY() < minimumY || playerLocation.getY() > maximumY) continue;
            // Adding 0.5 moves the ring's center to the middle of the base block rather than its
            // corner.
            List<BaseBorderGeometry.Point> points = BaseBorderGeometry.visiblePoints(
                    base.x() + 0.5D, base.z() + 0.5D, boundsService.radius(state),
                    playerLocation.getX(), playerLocation.getZ());
            for (BaseBorderGeometry.Point point : points) {
                Location particle = new Location(player.getWorld(),
                        point.x(), playerLocation.getY() + 0.15D, point.z());
                player.spawnParticle(Particle.END_ROD, particle, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }
}
