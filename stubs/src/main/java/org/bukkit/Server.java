// Stand-in for the Paper API: the server holding worlds, players, scheduler, plug-ins, commands and recipes; what
// players receive and what is logged is printed as lines that the console and the tests read.
package org.bukkit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import paperstandin.LineLogger;

public class Server {
    private final List<String> output = new ArrayList<>();
    private final Logger logger = new LineLogger("Server", output::add);
    private final Map<String, World> worlds = new LinkedHashMap<>(Map.of("world", new World("world", true)));
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    // For each player and kind: the count and the sums of x, y and z of the places, weighted by count.
    private final Map<Player, Map<Particle, double[]>> particles = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    public Collection<? extends Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }
    public Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    public World getWorld(String name) { return worlds.get(name); }
    public World getWorld(UUID id) { return worlds.values().stream().filter(w -> w.getUID().equals(id)).findFirst().orElse(null); }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    /**
     * Here the generator only makes the world start empty and is never called. Bukkit generates
     * the world's chunks with it.
     */
    public World createWorld(WorldCreator creator) { return worlds.computeIfAbsent(creator.name(), name -> new World(name, creator.generator() == null)); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public Logger getLogger() { return logger; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    /**
     * Only the title is kept here; color, style and flags are dropped, while Bukkit builds the bar
     * with all of them.
     */
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return new BossBar(title); }
    /**
     * Finds commands by name only, while Bukkit also finds a command by one of its aliases.
     */
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.putIfAbsent(key, recipe) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends Keyed> Registry<T> getRegistry(Class<T> type) {
        Registry<Biome> biomes = key -> Arrays.stream(Biome.values()).filter(b -> b.getKey().equals(key)).findFirst().orElse(null);
        // Only Biome has a registry here and any other type gives null, where Paper has registries
        // for many more kinds.
        return type == Biome.class ? (Registry<T>) biomes : null;
    }

    public BlockData createBlockData(String data) {
        int bracket = data.indexOf('[');
        Material material = Material.matchMaterial(bracket < 0 ? data : data.substring(0, bracket));
        if (material == null) {
            throw new IllegalArgumentException("Unknown material: " + data);
        }
        return material.createBlockData(bracket < 0 ? "" : data.substring(bracket));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", exception);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            throw new IllegalArgumentException("Unknown command: " + parts[0]);
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void print(String line) { output.add(line); }
    public Player player(String name) { return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name)); }
    public void registerCommand(PluginCommand command) { commands.put(command.getName(), command); }
    public void setPermissionDefault(String permission, String value) { permissionDefaults.put(permission, value.toLowerCase(Locale.ROOT)); }
    public void clearRecipes() { recipes.clear(); }

    public List<String> drain() {
        flushParticles();
        List<String> lines = List.copyOf(output);
        output.clear();
        return lines;
    }

    public boolean hasPermission(boolean op, String permission) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void particle(Player player, Particle particle, Location place, int count) {
        int weight = Math.max(1, count);
        double[] sums = particles.computeIfAbsent(player, key -> new LinkedHashMap<>()).computeIfAbsent(particle, key -> new double[4]);
        sums[0] += weight;
        sums[1] += weight * place.getX();
        sums[2] += weight * place.getY();
        sums[3] += weight * place.getZ();
    }

    public void flushParticles() {
        particles.forEach((player, kinds) -> kinds.forEach((particle, sums) ->
                print("[" + player.getName() + "] particle: " + particle + " x" + (int) sums[0] + " around "
                        + mean(sums[1], sums[0]) + " " + mean(sums[2], sums[0]) + " " + mean(sums[3], sums[0]))));
        particles.clear();
    }

    private static String mean(double sum, double count) {
        return BigDecimal.valueOf(Math.round(sum / count * 10) / 10.0).stripTrailingZeros().toPlainString();
    }
}
