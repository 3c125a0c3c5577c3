// Stand-in for the Paper API: a plug-in's command, run by its executor and completed by its tab completer (or player names).
package org.bukkit.command;

import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;
    public PluginCommand(String name, Plugin owner, String usage) { super(name, usage); this.owningPlugin = owner; }
    public Plugin getPlugin() { return owningPlugin; }
    public void setExecutor(CommandExecutor commandExecutor) { executor = commandExecutor; }
    public void setTabCompleter(TabCompleter tabCompleter) { completer = tabCompleter; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled()) {
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getName()
                    + " - plugin is disabled.");
        }
        // No permission check runs here and exceptions are not wrapped, unlike Bukkit, which tests
        // permission first and wraps failures in CommandException.
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", commandLabel));
        }
        return success;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer : executor instanceof TabCompleter tab ? tab : null;
        List<String> completions = source == null ? null : source.onTabComplete(sender, this, alias, args);
        if (completions != null) {
            return completions;
        }
        // With no arguments every name is offered here; Bukkit's default completion then returns
        // none.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return sender.getServer().getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last)).sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }
}
