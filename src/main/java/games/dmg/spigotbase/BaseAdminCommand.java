/*
 * Runs an admin command that shows and edits stored player progression, and rewrites numeric
 * config keys, with tab completion for the same argument positions. onCommand checks permission
 * and sends "config" straight to updateConfig. Otherwise it resolves the second argument to a
 * PlayerState, trying online players first and then stored names, and dispatches on the first
 * argument. Each editing handler passes a function to stateManager.update, then calls saveIfDirty,
 * then reports the result to the sender. Thresholds are read through settingsProvider.current();
 * updateConfig replaces those settings only after validating and saving.
 */
package games.dmg.spigotbase;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

final class BaseAdminCommand implements CommandExecutor, TabCompleter {
    /**
     * Suggested at the first argument position in this order; "config" is included even though
     * onCommand handles it before any player lookup.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "status", "setlevel", "setprogress", "setsetting", "clearcooldown", "reset", "config");
    /**
     * setLevel upper-cases the typed value to find a ProgressionPath, so these suggestions parse
     * only while they stay lowercase forms of its constant names.
     */
    private static final List<String> PATHS = List.of("base", "size", "flight", "warmup", "cooldown");
    /**
     * setProgress also turns '-' into '_', so "grass-dirt" parses too, even though only the
     * underscore spellings are suggested.
     */
    private static final List<String> COUNTERS = List.of(
            "grass_dirt", "stone", "deepslate", "obsidian", "placements", "total_placements", "base_breaks");
    private static final List<String> SETTINGS = List.of("spawnable");
    private static final List<String> ENABLE_MODES = List.of("enable", "disable");
    private static final List<String> COOLDOWN_TYPES = List.of("personal", "visitor", "all");
    /**
     * "base" is left out because reset refuses a base-only reset and points to "all confirm"
     * instead.
     */
    private static final List<String> RESET_PATHS = List.of("size", "flight", "warmup", "cooldown", "all");
    /**
     * These level lists are only suggestions; setLevel passes any parsed integer to
     * progressionService, and any IllegalArgumentException it throws is shown as its message.
     */
    private static final List<String> LEVELS_THREE = List.of("0", "1", "2", "3");
    private static final List<String> LEVELS_FOUR = List.of("0", "1", "2", "3", "4");

    private final JavaPlugin plugin;
    private final BaseStateManager stateManager;
    private final AdminProgressionService progressionService;
    private final PluginSettingsProvider settingsProvider;

    BaseAdminCommand(JavaPlugin plugin, BaseStateManager stateManager,
                     AdminProgressionService progressionService, PluginSettingsProvider settingsProvider) {
        this.plugin = plugin;
        this.stateManager = stateManager;
        this.progressionService = progressionService;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        // Returning true after refusing stops Bukkit from also printing the command's registered
        // usage, which it does when an executor returns false.
        if (!sender.hasPermission("spigotbase.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to administer Spigot Base.");
            return true;
        }
        // Handled before the two-argument check and player resolution because the second argument
        // here is a config key, not a player name.
        if (arguments.length > 0 && arguments[0].equalsIgnoreCase("config")) {
            return updateConfig(sender, arguments);
        }
        if (arguments.length < 2) {
            sendUsage(sender);
            return true;
        }

        // The player is resolved before the subcommand is checked, so an unknown subcommand with
        // an unknown name reports the player error rather than the usage text.
        Optional<PlayerState> target = resolve(arguments[1]);
        if (target.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "That player is not online or previously known.");
            return true;
        }

        return switch (arguments[0].toLowerCase(Locale.ROOT)) {
            // orElseThrow cannot throw in any branch, since the empty case returned above.
            case "status" -> showProgress(sender, target.orElseThrow(), arguments);
            case "setlevel" -> setLevel(sender, target.orElseThrow(), arguments);
            case "setprogress" -> setProgress(sender, target.orElseThrow(), arguments);
            case "setsetting" -> setSetting(sender, target.orElseThrow(), arguments);
            case "clearcooldown" -> clearCooldown(sender, target.orElseThrow(), arguments);
            case "reset" -> reset(sender, target.orElseThrow(), arguments);
            default -> { sendUsage(sender); yield true; }
        };
    }

    private boolean showProgress(CommandSender sender, PlayerState player, String[] arguments) {
        if (arguments.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin status <player>");
            return true;
        }
        // All values come from the resolved snapshot, so nothing is written or saved by this
        // subcommand.
        sender.sendMessage(ChatColor.GOLD + "=== " + player.latestName() + " Base Progress ===");
        sender.sendMessage(ChatColor.YELLOW + "Levels: base=" + player.baseLevel()
                + " size=" + player.sizeLevel()
                + " flight=" + player.flightLevel()
                + " warmup=" + player.warmupLevel()
                + " cooldown=" + player.cooldownLevel());
        sender.sendMessage(ChatColor.GRAY + "Grass/dirt=" + player.grassAndDirtBroken()
                + " stone=" + player.stoneBroken()
                + " deepslate=" + player.deepslateBroken()
                + " obsidian=" + player.obsidianBroken());
        int spawnableThreshold = settingsProvider.current().spawnableOverlayUnlockPlacements();
        sender.sendMessage(ChatColor.GRAY + "In-base placements=" + player.blocksPlacedInBase()
                + " total placements=" + player.totalBlocksPlaced()
                + " breaks=" + player.blocksBrokenInBase());
        // The comparison is inclusive, so with a threshold of 500, 499 placements show "locked
        // (499/500)" and 500 show "unlocked".
        sender.sendMessage(ChatColor.GRAY + "Spawnable overlay=" + (player.totalBlocksPlaced() >= spawnableThreshold
                ? "unlocked" : "locked") + " (" + player.totalBlocksPlaced() + "/" + spawnableThreshold + ")");
        sender.sendMessage(ChatColor.GRAY + "Toggles: navigation=" + player.navigationEnabled()
                + " flight=" + player.flightEnabled() + " border=" + player.borderEnabled()
                + " spawnable=" + player.spawnableOverlayEnabled()
                + " bossbar=" + player.bossBarEnabled()
                + " visitors=" + player.visitorsEnabled());
        sender.sendMessage(ChatColor.GRAY + "Base: " + player.base()
                .map(base -> base.worldName() + " " + base.x() + "," + base.y() + "," + base.z())
                .orElse("not set"));
        // Only the number of visitor cooldown entries is shown, not their expiry times.
        sender.sendMessage(ChatColor.GRAY + "Visitor cooldowns=" + player.visitorCooldownUntil().size());
        return true;
    }

    private boolean setLevel(CommandSender sender, PlayerState target, String[] arguments) {
        if (arguments.length != 4) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin setlevel <player> <path> <level>");
            return true;
        }
        ProgressionPath path;
        try {
            path = ProgressionPath.valueOf(arguments[2].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin setlevel <player> <base|size|flight|warmup|cooldown> <level>");
            return true;
        }
        try {
            int level = Integer.parseInt(arguments[3]);
            // The lambda works on the state that stateManager passes as current, not on the target
            // snapshot; the returned state supplies the name in the reply.
            PlayerState updated = stateManager.update(target.playerId(), target.latestName(),
                    current -> progressionService.setLevel(current, path, level));
            // Saving right after each edit persists the change without waiting for another save.
            stateManager.saveIfDirty();
            sender.sendMessage(ChatColor.GREEN + "Set " + updated.latestName()
                    + "'s " + path.name().toLowerCase(Locale.ROOT) + " level to " + level + ".");
        } catch (NumberFormatException exception) {
            sender.sendMessage(ChatColor.RED + "The level must be an integer.");
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + exception.getMessage());
        }
        return true;
    }

    private boolean setProgress(CommandSender sender, PlayerState target, String[] arguments) {
        if (arguments.length != 4) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin setprogress <player> <counter> <amount>");
            return true;
        }
        ProgressCounter counter;
        try {
            // Example: "total-placements" becomes "TOTAL_PLACEMENTS" before the lookup.
            counter = ProgressCounter.valueOf(arguments[2].toUpperCase(Locale.ROOT).replace('-', '_'));
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin setprogress <player> "
                    + "<grass_dirt|stone|deepslate|obsidian|placements|total_placements|base_breaks> <amount>");
            return true;
        }
        try {
            // The amount is parsed as a long, and signed values such as "-5" parse and are passed
            // on unchanged.
            long amount = Long.parseLong(arguments[3]);
            PlayerState updated = stateManager.update(target.playerId(), target.latestName(),
                    current -> progressionService.setProgress(current, counter, amount));
            stateManager.saveIfDirty();
            sender.sendMessage(ChatColor.GREEN + "Set " + updated.latestName()
                    + "'s " + counter.name().toLowerCase(Locale.ROOT) + " progress to " + amount + ".");
        } catch (NumberFormatException exception) {
            sender.sendMessage(ChatColor.RED + "The progress amount must be an integer.");
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + exception.getMessage());
        }
        return true;
    }

    private boolean setSetting(CommandSender sender, PlayerState target, String[] arguments) {
        // Only the "spawnable" setting exists; the setting name and enable/disable are matched
        // case-insensitively.
        if (arguments.length != 4 || !arguments[2].equalsIgnoreCase("spawnable")
                || !ENABLE_MODES.contains(arguments[3].toLowerCase(Locale.ROOT))) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin setsetting <player> spawnable <enable|disable>");
            return true;
        }
        boolean enabled = arguments[3].equalsIgnoreCase("enable");
        // Both enabling checks use the resolved snapshot: the placement threshold, then a base
        // level of at least 1 with a stored base location. Disabling skips both checks.
        if (enabled && target.totalBlocksPlaced() < settingsProvider.current().spawnableOverlayUnlockPlacements()) {
            sender.sendMessage(ChatColor.RED + "That player has not unlocked the spawnable overlay.");
            return true;
        }
        if (enabled && (target.baseLevel() < 1 || target.base().isEmpty())) {
            sender.sendMessage(ChatColor.RED + "That player does not have an established base.");
            return true;
        }
        PlayerState updated = stateManager.update(target.playerId(), target.latestName(),
                current -> current.withSpawnableOverlayEnabled(enabled));
        stateManager.saveIfDirty();
        sender.sendMessage(ChatColor.GREEN + "Set " + updated.latestName()
                + "'s spawnable overlay to " + (enabled ? "enabled" : "disabled") + ".");
        return true;
    }

    private boolean clearCooldown(CommandSender sender, PlayerState target, String[] arguments) {
        // onCommand already guarantees at least two arguments, so in practice only a fourth
        // argument trips this check.
        if (arguments.length < 2 || arguments.length > 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin clearcooldown <player> [personal|visitor|all]");
            return true;
        }
        // With no third argument the selection defaults to "all", which passes both branches below
        // and clears personal and visitor cooldowns.
        String selection = arguments.length == 3 ? arguments[2].toLowerCase(Locale.ROOT) : "all";
        if (!COOLDOWN_TYPES.contains(selection)) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin clearcooldown <player> [personal|visitor|all]");
            return true;
        }
        stateManager.update(target.playerId(), target.latestName(), current -> {
            PlayerState updated = current;
            if (selection.equals("personal") || selection.equals("all")) {
                updated = updated.withoutPersonalCooldown();
            }
            if (selection.equals("visitor") || selection.equals("all")) {
                updated = updated.withoutVisitorCooldowns();
            }
            return updated;
        });
        stateManager.saveIfDirty();
        // The state returned by update is not kept, so the reply uses the name from the resolved
        // target.
        sender.sendMessage(ChatColor.GREEN + "Cleared " + selection + " cooldowns for "
                + target.latestName() + ".");
        return true;
    }

    private boolean reset(CommandSender sender, PlayerState target, String[] arguments) {
        if (arguments.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin reset <player> <path|all> [confirm]");
            return true;
        }
        if (arguments[2].equalsIgnoreCase("all")) {
            // A full wipe needs the literal fourth argument "confirm"; "all" alone, any other
            // fourth word, or extra arguments only echo the confirming command.
            if (arguments.length == 4 && arguments[3].equalsIgnoreCase("confirm")) {
                stateManager.update(target.playerId(), target.latestName(),
                        ignored -> PlayerState.newPlayer(target.playerId(), target.latestName()));
                stateManager.saveIfDirty();
                sender.sendMessage(ChatColor.GREEN + "Reset all progression for "
                        + target.latestName() + ".");
            } else {
                sender.sendMessage(ChatColor.RED + "Repeat with: /baseadmin reset "
                        + target.latestName() + " all confirm");
            }
            return true;
        }
        // Single-path resets take no confirmation, so a fourth argument here gets the usage text.
        if (arguments.length != 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin reset <player> <size|flight|warmup|cooldown|all> [confirm]");
            return true;
        }
        // "base" is refused before parsing even though it is a valid path, and the admin is sent
        // to the full reset instead.
        if (arguments[2].equalsIgnoreCase("base")) {
            sender.sendMessage(ChatColor.RED + "Resetting base removes all progression. Use: /baseadmin reset "
                    + target.latestName() + " all confirm");
            return true;
        }
        ProgressionPath path;
        try {
            path = ProgressionPath.valueOf(arguments[2].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin reset <player> <size|flight|warmup|cooldown|all> [confirm]");
            return true;
        }
        try {
            stateManager.update(target.playerId(), target.latestName(),
                    current -> progressionService.resetPath(current, path));
            stateManager.saveIfDirty();
            sender.sendMessage(ChatColor.GREEN + "Reset " + path.name().toLowerCase(Locale.ROOT)
                    + " progression for " + target.latestName() + ".");
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + exception.getMessage());
        }
        return true;
    }

    private boolean updateConfig(CommandSender sender, String[] arguments) {
        if (arguments.length != 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /baseadmin config <key> <integer>");
            return true;
        }
        String key = arguments[1];
        // The key must already hold a number, so a missing key and a non-numeric value get the
        // same rejection.
        Object previous = plugin.getConfig().get(key);
        if (!(previous instanceof Number)) {
            sender.sendMessage(ChatColor.RED + "Unknown numeric setting: " + key);
            return true;
        }

        try {
            // The value is stored as a long, even when the previous value was an int.
            long value = Long.parseLong(arguments[2]);
            // Validation runs on a copy of the top-level values with the new value swapped in, so
            // a rejected value throws before the live config or settings change.
            Map<String, Object> proposed = new HashMap<>(plugin.getConfig().getValues(false));
            proposed.put(key, value);
            PluginSettings updated = PluginSettingsValidator.validateMaterials(PluginSettings.from(proposed));
            // The live config changes only after validation. If saving throws, the old value is
            // put back and the exception is rethrown: an IllegalArgumentException reaches the
            // catch below, and any other runtime exception leaves onCommand.
            plugin.getConfig().set(key, value);
            try {
                plugin.saveConfig();
            } catch (RuntimeException exception) {
                plugin.getConfig().set(key, previous);
                throw exception;
            }
            // The in-memory settings change last, so readers of settingsProvider.current() see the
            // new value only after a successful save.
            settingsProvider.update(updated);
            sender.sendMessage(ChatColor.GREEN + "Updated " + key + " to " + value
                    + "; the change is active immediately.");
        } catch (NumberFormatException exception) {
            sender.sendMessage(ChatColor.RED + "The setting value must be an integer.");
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(ChatColor.RED + exception.getMessage());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] arguments) {
        // Without the admin permission, no suggestions are offered at any position.
        if (!sender.hasPermission("spigotbase.admin")) {
            return List.of();
        }
        if (arguments.length == 1) {
            String prefix = arguments[0].toLowerCase(Locale.ROOT);
            return SUBCOMMANDS.stream().filter(subcommand -> subcommand.startsWith(prefix)).toList();
        }
        // Offers only top-level keys whose values are numbers, the same test updateConfig applies,
        // sorted case-insensitively.
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("config")) {
            String prefix = arguments[1].toLowerCase(Locale.ROOT);
            return plugin.getConfig().getValues(false).entrySet().stream()
                    .filter(entry -> entry.getValue() instanceof Number)
                    .map(Map.Entry::getKey)
                    .filter(key -> key.toLowerCase(Locale.ROOT).startsWith(prefix))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        }
        if (arguments.length == 2) {
            String prefix = arguments[1].toLowerCase(Locale.ROOT);
            // The case-insensitive TreeSet sorts the names and merges stored and online names that
            // differ only in case.
            TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            stateManager.knownPlayers().values().stream().map(PlayerState::latestName).forEach(names::add);
            // The null check keeps completion working when the plugin has no server, such as
            // outside a running server.
            if (plugin.getServer() != null) {
                plugin.getServer().getOnlinePlayers().stream().map(Player::getName).forEach(names::add);
            }
            return names.stream().filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
        }
        if (arguments.length == 3) {
            // Subcommands without a third-position option, such as "status" and "config", fall to
            // the default and get no suggestions.
            List<String> options = switch (arguments[0].toLowerCase(Locale.ROOT)) {
                case "setlevel" -> PATHS;
                case "setprogress" -> COUNTERS;
                case "setsetting" -> SETTINGS;
                case "clearcooldown" -> COOLDOWN_TYPES;
                case "reset" -> RESET_PATHS;
                default -> List.of();
            };
            return complete(options, arguments[2]);
        }
        if (arguments.length == 4 && arguments[0].equalsIgnoreCase("setsetting")) {
            return complete(ENABLE_MODES, arguments[3]);
        }
        if (arguments.length == 4 && arguments[0].equalsIgnoreCase("setlevel")) {
            // Suggested levels depend on the chosen path: "base" and "cooldown" offer 0 to 4, the
            // other paths 0 to 3, and an unknown path offers none.
            List<String> levels = switch (arguments[2].toLowerCase(Locale.ROOT)) {
                case "base", "cooldown" -> LEVELS_FOUR;
                case "size", "flight", "warmup" -> LEVELS_THREE;
                default -> List.of();
            };
            return complete(levels, arguments[3]);
        }
        if (arguments.length == 4 && arguments[0].equalsIgnoreCase("reset")
                && arguments[2].equalsIgnoreCase("all")) {
            return complete(List.of("confirm"), arguments[3]);
        }
        return List.of();
    }

    /**
     * Only the input is lowercased, so this relies on every option list already being lowercase;
     * "SetL" still matches "setlevel".
     */
    private static List<String> complete(List<String> options, String input) {
        String prefix = input.toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.startsWith(prefix)).toList();
    }

    /**
     * An exact online-name match wins and is looked up by the live UUID and current name;
     * otherwise the name is searched among stored players, which may find none.
     */
    private Optional<PlayerState> resolve(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return Optional.of(stateManager.player(online.getUniqueId(), online.getName()));
        }
        return stateManager.findByName(name);
    }

    /**
     * Printed for a missing or unknown subcommand or too few arguments; each subcommand prints its
     * own usage for wrong argument counts.
     */
    private static void sendUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Usage: /baseadmin <status|setlevel|setprogress|setsetting|clearcooldown|reset> <player> ...");
        sender.sendMessage(ChatColor.YELLOW + "       /baseadmin config <key> <integer>");
    }
}
