// Stand-in for the Paper API: a player (offline-mode UUID from the name); what it receives is printed as "[NAME] kind: text".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

import paperstandin.Text;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;
    private boolean op;
    private boolean online;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public Server getServer() { return server; }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(op, permission); }
    public void setOp(boolean value) { op = value; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean value) { online = value; }
    public Location getLocation() { return location == null ? null : location.clone(); }
    public void setLocation(Location place) { location = place.clone(); }
    public World getWorld() { return location.getWorld(); }
    public GameMode getGameMode() { return gameMode; }
    public PlayerInventory getInventory() { return inventory; }
    public boolean getAllowFlight() { return allowFlight; }
    public boolean isFlying() { return flying; }
    public void showDialog(DialogLike dialog) { Text.dialog(dialog, "").forEach(line -> receive("dialog", line)); }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            receive("chat", ChatColor.stripColor(line));
        }
    }

    /**
     * fadeIn, stay and fadeOut are ignored here; Bukkit shows the title for those tick counts.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", ChatColor.stripColor(title == null ? "" : title) + " | " + ChatColor.stripColor(subtitle == null ? "" : subtitle));
    }

    public boolean teleport(Location destination) {
        setLocation(destination);
        receive("teleport", Text.place(destination));
        return true;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        setAllowFlight(mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR);
    }

    public void setAllowFlight(boolean flight) { allowFlight = flight; flying = flying && flight; }

    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        flying = value;
    }

    /**
     * data is ignored here and only the count and place are recorded; Bukkit uses it, such as the
     * colour and size for DUST.
     */
    public <T> void spawnParticle(Particle particle, Location place, int count, T data) { server.particle(this, particle, place, count); }

    /**
     * The offsets and extra are ignored here, while Bukkit spreads the particles by the offsets.
     */
    public void spawnParticle(Particle particle, Location place, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        server.particle(this, particle, place, count);
    }

    private void receive(String kind, String text) { server.print("[" + name + "] " + kind + ": " + text); }
}
