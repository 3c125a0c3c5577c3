// Stand-in for the Paper API: a boss bar; showing it to a player and removing it print a "bossbar" line.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import paperstandin.Text;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private final String title;
    private double progress = 1.0;
    /**
     * Colour codes are stripped from the title here; Bukkit's boss bar keeps them.
     */
    public BossBar(String title) { this.title = ChatColor.stripColor(title); }

    public void setProgress(double value) {
        if (value < 0.0 || value > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + value + ")");
        }
        progress = value;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            player.getServer().print("[" + player.getName() + "] bossbar: shown " + title + " (" + Text.number(progress) + ")");
        }
    }

    public void removePlayer(Player player) {
        if (players.remove(player)) {
            player.getServer().print("[" + player.getName() + "] bossbar: removed " + title);
        }
    }

    public void removeAll() { List.copyOf(players).forEach(this::removePlayer); }
}
