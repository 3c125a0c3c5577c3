/*
 * Lets a player set their base at the block where they stand, keeping their facing. Checks run in
 * order: the sender is a player, base level is at least 1, no relocation cooldown remains, the
 * world is available, and they are not inside a pocket world. Any failure sends a message and
 * stops. On success the state is updated through the state manager, a save is requested, and the
 * pocket base controller, if present, is told about the relocation.
 */
package games.dmg.spigotbase;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

final class SetBaseCommand implements CommandExecutor {
    private final BaseStateManager stateManager;
    private final BaseService baseService;
    private final Clock clock;
    private final PocketBaseController pocketBaseController;

    /**
     * Without a controller, the pocket-world check and the relocation notice are both skipped.
     */
    SetBaseCommand(
        BaseStateManager stateManager,
        BaseService baseService,
        Clock clock
    ) {
        this(stateManager, baseService, clock, null);
    }

    SetBaseCommand(
        BaseStateManager stateManager,
        BaseService baseService,
        Clock clock,
        PocketBaseController pocketBaseController
    ) {
        this.stateManager = stateManager;
        this.baseService = baseService;
        this.clock = clock;
        this.pocketBaseController = pocketBaseController;
    }

    @Override
    public boolean onCommand(
        CommandSender sender,
        Command command,
        String label,
        String[] arguments
    ) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can set a base.");
            // Every branch returns true, so Bukkit never shows the usage message.
            return true;
        }
        PlayerState state = stateManager.player(player.getUniqueId(), player.getName());
        if (state.baseLevel() < 1) {
            player.sendMessage(
                ChatColor.RED + "Base I is locked. Break grass blocks or dirt to unlock it."
            );
            return true;
        }
        // One instant serves both the cooldown check and the setBase call, so both see the same
        // moment.
        Instant now = clock.instant();
        Optional<Duration> remaining = baseService.relocationRemaining(state, now);
        if (remaining.isPresent()) {
            player.sendMessage(
                ChatColor.RED + "You can move your base again in " +
                    DurationFormatter.friendly(remaining.orElseThrow()) + "."
            );
            return true;
        }
        Location location = player.getLocation();
        World world = location.getWorld();
        if (world == null) {
            player.sendMessage(ChatColor.RED + "Your current world is unavailable.");
            return true;
        }
        if (
            pocketBaseController != null &&
                pocketBaseController.isPocketWorld(world.getUID())
        ) {
            player.sendMessage(
                ChatColor.RED + "You cannot set your normal base inside a Pocket Base."
            );
            return true;
        }
        BaseLocation base = new BaseLocation(
            world.getUID(),
            world.getName(),
            location.getBlockX(),
            location.getBlockY(),
            location.getBlockZ(),
            location.getYaw(),
            location.getPitch()
        );
        // The function is applied to the state held by the manager at update time, not to the
        // snapshot read above.
        stateManager.update(
            player.getUniqueId(),
            player.getName(),
            current -> baseService.setBase(current, base, now)
        );
        // Saving is requested straight after the update, before the controller is notified.
        stateManager.saveIfDirty();
        if (pocketBaseController != null) {
            pocketBaseController.deactivateForRelocation(player.getUniqueId());
        }
        player.sendMessage(
            ChatColor.GREEN + "Base set at " + base.x() + ", " + base.y() + ", " + base.z() + "."
        );
        return true;
    }
}
