// Stand-in for the Paper API: loads the plug-in from plugin.yml as Paper does and performs console actions on the server.
package paperstandin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {
    private final Server server = new Server();
    private final File dataFolder;
    private final YamlConfiguration description = new YamlConfiguration();
    private JavaPlugin plugin;
    private String[] words;

    private StandInServer(File dataFolder) {
        this.dataFolder = dataFolder;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | InvalidConfigurationException | NullPointerException exception) {
            throw new IllegalStateException("Cannot read plugin.yml from the class path", exception);
        }
    }

    public static StandInServer start(Path dataFolder) {
        StandInServer standIn = new StandInServer(dataFolder.toFile());
        Bukkit.setServer(standIn.server);
        standIn.load();
        return standIn;
    }

    public Server getServer() { return server; }
    public JavaPlugin plugin() { return plugin; }

    public List<String> perform(String... actions) {
        for (String action : actions) {
            try {
                run(action.stripLeading());
            } catch (RuntimeException exception) {
                server.print("error: " + action.strip() + ": " + (exception.getMessage() == null ? exception : exception.getMessage()));
            }
        }
        return server.drain();
    }

    private void load() {
        try {
            plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create " + description.getString("main"), exception);
        }
        plugin.init(server, dataFolder, description.getString("name"), description.getString("version"));
        ConfigurationSection commands = description.getConfigurationSection("commands");
        commands.getKeys(false).forEach(name -> server.registerCommand(new PluginCommand(name, plugin, commands.getString(name + ".usage", ""))));
        ConfigurationSection permissions = description.getConfigurationSection("permissions");
        permissions.getKeys(false).forEach(name -> server.setPermissionDefault(name, permissions.getString(name + ".default", "op")));
        server.getPluginManager().enablePlugin(plugin);
    }

    private void run(String line) {
        words = line.split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            // Unlike Paper, no PlayerJoinEvent is fired when a player joins.
            case "join" -> {
                Player player = server.player(word(1));
                if (player.isOnline()) {
                    throw new IllegalArgumentException(player.getName() + " is already online");
                }
                if (player.getLocation() == null) {
                    player.setLocation(spawn());
                }
                player.setOnline(true);
                server.getLogger().info(player.getName() + " joined the game");
            }
            case "quit" -> {
                call(new PlayerQuitEvent(online(word(1))));
                online(word(1)).setOnline(false);
                server.getLogger().info(word(1) + " left the game");
            }
            case "op" -> {
                server.player(word(1)).setOp(true);
                server.getLogger().info("Made " + word(1) + " a server operator");
            }
            // The plug-in class is kept in the same class loader, so static fields survive, unlike
            // Paper's reload, which loads the jar anew.
            case "reload" -> {
                server.getPluginManager().disablePlugin(plugin);
                server.clearRecipes();
                load();
            }
            // Server time moves only through this action; a Paper server ticks by itself, twenty
            // times a second.
            case "tick" -> {
                for (int tick = words.length > 1 ? number(1) : 1; tick > 0; tick--) {
                    server.getScheduler().tick();
                    server.flushParticles();
                }
            }
            case "set" -> world(word(1)).getBlockAt(number(2), number(3), number(4)).setBlockData(server.createBlockData(word(5)));
            case "fill" -> {
                BlockData data = server.createBlockData(word(8));
                for (int x = Math.min(number(2), number(5)); x <= Math.max(number(2), number(5)); x++) {
                    for (int y = Math.min(number(3), number(6)); y <= Math.max(number(3), number(6)); y++) {
                        for (int z = Math.min(number(4), number(7)); z <= Math.max(number(4), number(7)); z++) {
                            world(word(1)).getBlockAt(x, y, z).setBlockData(data);
                        }
                    }
                }
            }
            case "raid" -> call(new RaidFinishEvent(world(word(1)), Arrays.stream(words, 2, words.length).map(this::online).toList()));
            case "stop" -> {
                server.getLogger().info("Stopping the server");
                server.getPluginManager().disablePlugin(plugin);
            }
            default -> act(line.substring(words[0].length()).stripLeading());
        }
    }

    private void act(String rest) {
        CommandSender sender = words[0].equalsIgnoreCase("console") ? server.getConsoleSender() : online(words[0]);
        if (rest.startsWith("/")) {
            server.dispatchCommand(sender, rest.substring(1));
            return;
        }
        if (rest.startsWith("tab /")) {
            server.print("[" + words[0] + "] tab: " + String.join(", ", server.tabComplete(sender, rest.substring(5))));
            return;
        }
        Player player = online(words[0]);
        PlayerInventory inventory = player.getInventory();
        words = rest.split("\\s+");
        switch (words[0]) {
            case "break" -> {
                Block block = block(player);
                if (block.getType().isAir()) {
                    throw new IllegalArgumentException("there is no block to break");
                }
                // Unlike Paper, no items drop when the block is broken.
                if (!call(new BlockBreakEvent(block, player)).isCancelled()) {
                    block.setType(Material.AIR);
                }
            }
            case "place" -> {
                BlockData data = server.createBlockData(word(1));
                words = Arrays.copyOfRange(words, 1, words.length);
                Block block = block(player);
                BlockData previous = block.getBlockData();
                if (!previous.getMaterial().isAir() && !block.isLiquid()) {
                    throw new IllegalArgumentException("the place is taken by " + previous.getMaterial());
                }
                block.setBlockData(data);
                if (call(new BlockPlaceEvent(block, player)).isCancelled()) {
                    block.setBlockData(previous);
                }
            }
            case "move" -> {
                Location from = player.getLocation();
                Location to = new Location(words.length > 4 ? world(word(4)) : player.getWorld(), Double.parseDouble(word(1)),
                        Double.parseDouble(word(2)), Double.parseDouble(word(3)), from.getYaw(), from.getPitch());
                PlayerMoveEvent event = call(new PlayerMoveEvent(player, from, to));
                if (!event.isCancelled() && from.equals(player.getLocation())) {
                    player.setLocation(event.getTo());
                }
            }
            case "click" -> call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, held(inventory), block(player), null, EquipmentSlot.HAND));
            case "use" -> {
                if (held(inventory) != null) {
                    call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held(inventory), null, null, EquipmentSlot.HAND));
                }
            }
            case "give" -> inventory.addItem(new ItemStack(material(word(1)), words.length > 2 ? number(2) : 1));
            case "wear" -> inventory.setChestplate(new ItemStack(material(word(1))));
            case "hold" -> inventory.setHeldItemSlot(number(1));
            case "craft" -> craft(player, word(1));
            case "gamemode" -> player.setGameMode(GameMode.valueOf(word(1).toUpperCase(Locale.ROOT)));
            case "fly" -> player.setFlying(word(1).equalsIgnoreCase("on"));
            // The inventory is always cleared and the player sent to spawn at once, with no
            // respawn screen or respawn event as in Paper.
            case "die" -> {
                call(new PlayerDeathEvent(player));
                server.getLogger().info(player.getName() + " died");
                inventory.clear();
                player.setLocation(spawn());
            }
            case "info" -> {
                ItemStack[] items = inventory.getStorageContents();
                server.print("[" + player.getName() + "] info: " + Text.place(player.getLocation()) + " | " + player.getGameMode()
                        + " | allowFlight=" + player.getAllowFlight() + " flying=" + player.isFlying() + " | held "
                        + inventory.getHeldItemSlot() + " | chestplate " + (inventory.getChestplate() == null ? "none" : inventory.getChestplate())
                        + " | inventory " + IntStream.range(0, items.length).filter(slot -> items[slot] != null)
                        .mapToObj(slot -> slot + ":" + items[slot]).collect(Collectors.joining(", ")));
            }
            default -> throw new IllegalArgumentException("unknown action");
        }
    }

    /**
     * Unlike Paper, the items are taken straight from the inventory, with no crafting grid and no
     * crafting events.
     */
    private void craft(Player player, String key) {
        NamespacedKey recipeKey = NamespacedKey.fromString(key);
        if (!((recipeKey == null ? null : server.getRecipe(recipeKey)) instanceof ShapedRecipe recipe)) {
            throw new IllegalArgumentException("no shaped recipe " + key);
        }
        Map<Material, Integer> needed = new HashMap<>();
        for (String row : recipe.getShape()) {
            for (char symbol : row.toCharArray()) {
                ItemStack ingredient = recipe.getIngredientMap().get(symbol);
                if (ingredient != null) {
                    needed.merge(ingredient.getType(), 1, Integer::sum);
                }
            }
        }
        PlayerInventory inventory = player.getInventory();
        String missing = needed.entrySet().stream().filter(entry -> !inventory.contains(entry.getKey(), entry.getValue()))
                .map(entry -> entry.getValue() + " " + entry.getKey()).collect(Collectors.joining(", "));
        if (missing.isEmpty()) {
            needed.forEach((material, count) -> inventory.removeItem(new ItemStack(material, count)));
            inventory.addItem(recipe.getResult());
        }
        server.print("[" + player.getName() + "] craft: " + (missing.isEmpty() ? recipe.getResult() : "missing " + missing));
    }

    private <T extends Event> T call(T event) { return server.getPluginManager().callEvent(event); }
    private Location spawn() { return server.getWorlds().get(0).getSpawnLocation().add(0.5, 0, 0.5); }
    private Block block(Player player) { return player.getWorld().getBlockAt(number(1), number(2), number(3)); }
    private int number(int index) { return Integer.parseInt(word(index)); }

    private static ItemStack held(PlayerInventory inventory) {
        ItemStack item = inventory.getItemInMainHand();
        return item.getType().isAir() ? null : item;
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("no world " + name);
        }
        return world;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null || material.isAir()) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private String word(int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing argument " + index);
        }
        return words[index];
    }
}
