// Stand-in for the Paper API: a command with its plugin.yml usage.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final String usageMessage;
    /**
     * Bukkit's also takes a description and aliases.
     */
    protected Command(String name, String usageMessage) { this.name = name; this.usageMessage = usageMessage; }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
    public String getName() { return name; }
    public String getUsage() { return usageMessage; }
}
