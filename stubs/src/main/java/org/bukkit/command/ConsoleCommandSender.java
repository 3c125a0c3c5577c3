// Stand-in for the Paper API: the server console; it has every permission and prints "[console] chat: ..." lines.
package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;
    public ConsoleCommandSender(Server server) { this.server = server; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public Server getServer() { return server; }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            server.print("[console] chat: " + ChatColor.stripColor(line));
        }
    }
}
