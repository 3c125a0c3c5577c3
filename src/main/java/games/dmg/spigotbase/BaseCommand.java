/*
 * Handles the base command. A player with no arguments starts a teleport through the teleport
 * manager, any arguments get a usage message, and non-player senders are refused.
 */
package games.dmg.spigotbase;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

final class BaseCommand implements CommandExecutor {
    private final BaseTeleportManager teleportManager;

    BaseCommand(BaseTeleportManager teleportManager) {
        this.teleportManager = teleportManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        // Every branch returns true, so Bukkit never shows the command's own usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use a base.");
            return true;
        }
        if (arguments.length == 0) {
            teleportManager.start(player);
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /base");
        }
        return true;
    }
}
