// Stand-in for the Paper API: a raid in a world ends, won by the given players.
package org.bukkit.event.raid;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class RaidFinishEvent extends Event {
    private final World world;
    private final List<Player> winners;
    public RaidFinishEvent(World world, List<Player> winners) { this.world = world; this.winners = List.copyOf(winners); }
    public World getWorld() { return world; }
    public List<Player> getWinners() { return winners; }
}
