/*
 * Draws a particle trail toward the base on each run, shown only to the player it points for. A
 * trail appears only when navigation is enabled, the base is in the player's current world and the
 * player stands beyond the border buffer outside their base radius. It is a line of END_ROD
 * particles spaced one block apart.
 */
package games.dmg.spigotbase;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

final class BaseNavigationController implements Runnable {
    private final Server server;
    private final BaseStateManager stateManager;
    private final PluginSettingsProvider settings;
    private final BaseBoundsService boundsService;

    BaseNavigationController(Server server, BaseStateManager stateManager, PluginSettingsProvider settings) {
        this.server = server;
        this.stateManager = stateManager;
        this.settings = settings;
        // Builds its own bounds service over the same settings provider, so radii follow settings
        // changes.
        boundsService = new BaseBoundsService(settings);
    }

    @Override
    public void run() {
        for (Player player : server.getOnlinePlayers()) {
            PlayerState state = stateManager.player(player.getUniqueId(), player.getName());
            if (!state.navigationEnabled() || state.base().isEmpty()) {
                continue;
            }
            BaseLocation base = state.base().orElseThrow();
            if (!player.getWorld().getUID().equals(base.worldId())) {
                continue;
            }
            Location playerLocation = player.getLocation();
            if (!BaseNavigationVisibility.isBeyondBorderBuffer(
                    base,
                    boundsService.radius(state),
                    playerLocation.getX(),
                    playerLocation.getZ()
            )) {
                continue;
            }

            // The trail starts just above the feet, and the direction has no vertical part, so it
            // stays at that height.
            Location origin = playerLocation.clone().add(0.0, 0.15, 0.0);
            Vector direction = new Vector(base.x() + 0.5 - origin.getX(), 0.0, base.z() + 0.5 - origin.getZ());
            // Under one block horizontally from the base centre there is nothing to point at, and
            // skipping here also keeps normalize from working on a zero vector.
            if (direction.lengthSquared() < 1.0) {
                continue;
            }
            direction.normalize();
            // Each step places one particle a block further along the line; a count of 10 reaches
            // 10 blocks toward the base.
            for (int step = 1; step <= settings.current().navigationParticleCount(); step++) {
                Location particle = origin.clone().add(direction.clone().multiply(step));
                player.spawnParticle(Particle.END_ROD, particle, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
