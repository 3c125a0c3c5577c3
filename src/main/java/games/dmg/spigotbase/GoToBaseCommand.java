/*
 * Handles /gotobase <player>. It finds the named owner in stored player state and rejects
 * non-players, wrong argument counts, unknown names and the sender's own name. It then hands the
 * owner to BaseTeleportManager.visit, which applies the remaining visitor rules. Tab completion
 * offers the names of other owners who allow visitors and have a base set.
 */
package games.dmg.spigotbase;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class GoToBaseCommand implements CommandExecutor, TabCompleter {
    private final BaseStateManager stateManager;
    private final BaseTeleportManager teleportManager;

    GoToBaseCommand(BaseStateManager stateManager, BaseTeleportManager teleportManager) {
        this.stateManager = stateManager;
        this.teleportManager = teleportManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can visit a base.");
            // Every branch returns true so Bukkit never prints the command's usage text; errors go
            // out as messages instead.
            return true;
        }
        if (arguments.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /gotobase <player>");
            return true;
        }
        Optional<PlayerState> owner = stateManager.findByName(arguments[0]);
        if (owner.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No known player is named " + arguments[0] + ".");
            return true;
        }
        // Self-visits are sent to /base, which applies the owner's own cooldown instead of a
        // visitor cooldown.
        if (owner.orElseThrow().playerId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Use /base to teleport to your own base.");
            return true;
        }
        teleportManager.visit(player, owner.orElseThrow());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] arguments) {
        // Only the first argument gets suggestions, e.g. "/gotobase St" yields names starting with
        // "st" in any case. The level check is not applied here; visit still applies it.
        if (arguments.length != 1) {
            return List.of();
        }
        String prefix = arguments[0].toLowerCase(Locale.ROOT);
        // Matching is case-insensitive, but the sort is String's natural order, so uppercase names
        // sort before lowercase ones.
        return stateManager.knownPlayers().values().stream()
                .filter(owner -> !(sender instanceof Player player && owner.playerId().equals(player.getUniqueId())))
                .filter(owner -> owner.visitorsEnabled() && owner.base().isPresent())
                .map(PlayerState::latestName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix))
                .sorted()
                .toList();
    }
}
