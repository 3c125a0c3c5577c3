/*
 * Handles the player-only settings command whose usage text reads /basesettings, sending each call
 * to one handler chosen by argument count and keywords. Handlers check progression in PlayerState
 * or PocketBaseState and then do one of three things: charge currency for an upgrade, toggle a
 * setting through BaseStateManager, or print progress. Each purchase follows a fixed order: check
 * the price, snapshot storage contents, remove the payment, then persist, restoring the snapshot
 * if persisting throws. Tab completion follows the same argument grammar. When no
 * PocketBaseManager is supplied, pocket subcommands report that they are unavailable, and the
 * dialog and status screens show a locked pocket state.
 */
package games.dmg.spigotbase;

import io.papermc.paper.dialog.Dialog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Acts as both executor and tab completer, so the grammar in onCommand and the suggestions in
 * onTabComplete must be changed together when a subcommand is added or renamed.
 */
final class BaseSettingsCommand implements CommandExecutor, TabCompleter {
    /**
     * First-argument suggestions, offered in this order; the entries are lowercase because
     * completion lowercases the typed prefix before matching.
     */
    private static final List<String> SETTINGS = List.of("ui", "status", "upgrade", "pocket", "visitors", "navigation", "flight", "border", "spawnable", "bossbar");
    /**
     * Visitors is the one setting parsed as allowed/blocked rather than enable/disable, matching
     * the parsing in updateVisitors.
     */
    private static final List<String> VISITOR_MODES = List.of("allowed", "blocked");
    private static final List<String> ENABLE_MODES = List.of("enable", "disable");
    /**
     * Third-argument suggestions for "pocket type". Parsing is done by
     * PocketBaseWorldType.fromCommand, so a type accepted there is suggested only if it is also
     * listed here.
     */
    private static final List<String> POCKET_WORLD_TYPES = List.of("void", "nether", "overworld");

    private final BaseStateManager stateManager;
    private final PluginSettingsProvider settings;
    private final TeleportPolicy teleportPolicy;
    private final BaseFlightController flightController;
    private final PocketBaseManager pocketBases;
    private final DialogProvider dialogProvider;

    /**
     * With a null PocketBaseManager, every pocket handler returns early with an unavailable
     * message, and showDialog and showPocketPath substitute PocketBaseState.locked.
     */
    BaseSettingsCommand(BaseStateManager stateManager, PluginSettingsProvider settings, BaseFlightController flightController) { this(stateManager, settings, flightController, null); }
    BaseSettingsCommand(BaseStateManager stateManager, PluginSettingsProvider settings, BaseFlightController flightController, PocketBaseManager pocketBases) {
        // The default provider builds a new BaseSettingsDialogFactory from settings.current() on
        // every call, so the dialog reflects settings values at the moment it opens.
        this(stateManager, settings, flightController, pocketBases, (owner, pocket) -> new BaseSettingsDialogFactory(settings.current()).create(owner, pocket));
    }
    BaseSettingsCommand(BaseStateManager stateManager, PluginSettingsProvider settings, BaseFlightController flightController, PocketBaseManager pocketBases, DialogProvider dialogProvider) {
        this.stateManager = stateManager;
        this.settings = settings;
        // Built once from the provider rather than from a settings snapshot; it is only used to
        // show warm-up and cooldown durations in the status output.
        this.teleportPolicy = new TeleportPolicy(settings);
        this.flightController = flightController;
        this.pocketBases = pocketBases;
        this.dialogProvider = dialogProvider;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        // Non-players get a message instead of usage; returning true keeps Bukkit from printing
        // the registered usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players have base progression.");
            return true;
        }
        // Loaded before routing and passed to the handlers that check prerequisites; handlers that
        // mutate replace it with the value returned by the update call.
        PlayerState state = stateManager.player(player.getUniqueId(), player.getName());
        // The && binds tighter than ||, so either no arguments or exactly "ui" opens the dialog;
        // "ui extra" falls through to usage.
        if (arguments.length == 0 || arguments.length == 1 && arguments[0].equalsIgnoreCase("ui")) { showDialog(player, state); return true; }
        if (arguments.length == 1 && arguments[0].equalsIgnoreCase("status")) { showStatus(player, state); return true; }
        if (arguments.length == 1 && arguments[0].equalsIgnoreCase("upgrade")) return purchaseVisitorAccess(player, state);
        // Pocket branches match on exact length, so "pocket flight" without a mode, or "pocket
        // mobs hostile" without a mode, reaches the usage message.
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("pocket") && arguments[1].equalsIgnoreCase("upgrade")) return purchasePocketUpgrade(player, state);
        if (arguments.length == 3 && arguments[0].equalsIgnoreCase("pocket") && arguments[1].equalsIgnoreCase("flight")) return updatePocketFlight(player, arguments[2]);
        if (arguments.length == 4 && arguments[0].equalsIgnoreCase("pocket") && arguments[1].equalsIgnoreCase("mobs")) return updatePocketMobSpawning(player, arguments[2], arguments[3]);
        if (arguments.length == 4 && arguments[0].equalsIgnoreCase("pocket") && arguments[1].equalsIgnoreCase("type")) return purchasePocketBiome(player, arguments[2], arguments[3]);
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("visitors")) return updateVisitors(player, state, arguments[1]);
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("navigation")) return updateNavigation(player, state, arguments[1]);
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("flight")) return updateFlight(player, state, arguments[1]);
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("border")) return updateBorder(player, state, arguments[1]);
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("spawnable")) return updateSpawnableOverlay(player, state, arguments[1]);
        if (arguments.length == 2 && arguments[0].equalsIgnoreCase("bossbar")) return updateBossBar(player, arguments[1]);
        // Every unmatched shape ends here, and the method always returns true so only this custom
        // usage line is shown.
        sendUsage(player);
        return true;
    }

    private boolean purchaseVisitorAccess(Player player, PlayerState state) {
        // VisitorPolicy decides eligibility; the error text picks "already unlocked" for level 4
        // or higher and the Base III prerequisite otherwise.
        if (!new VisitorPolicy().canPurchase(state)) { player.sendMessage(ChatColor.RED + (state.baseLevel() >= 4 ? "Base IV is already unlocked." : "You must unlock Base III before purchasing Base IV.")); return true; }
        // The configured currency name must exactly match a Material constant, because
        // Material.valueOf throws IllegalArgumentException for any other string.
        int price = settings.current().visitorUnlockDiamondCost(); Material currency = Material.valueOf(settings.current().visitorCurrencyMaterial());
        PlayerInventory inventory = player.getInventory();
        // The check runs before anything is removed, so removeCurrency can assume there are enough
        // items in storage.
        if (countCurrency(inventory, currency) < price) { player.sendMessage(ChatColor.RED + "Base IV costs " + price + " " + currency.name().toLowerCase(Locale.ROOT) + "."); return true; }
        // Each stack is cloned, so the snapshot keeps the amounts as they were before removal even
        // though removeCurrency writes new stacks into the inventory.
        ItemStack[] snapshot = cloneContents(inventory.getStorageContents());
        removeCurrency(inventory, currency, price);
        // Level 4 and visitor access are set together in one persisted update; if it throws, the
        // inventory is put back from the snapshot and no title is sent.
        try { stateManager.updateAndSave(player.getUniqueId(), player.getName(), current -> current.withBaseLevel(4).withVisitorsEnabled(true)); }
        catch (IOException | RuntimeException exception) { inventory.setStorageContents(snapshot); player.sendMessage(ChatColor.RED + "The upgrade could not be saved; your diamonds were restored."); return true; }
        // Only reached after the save succeeded, so the title never announces an upgrade that was
        // rolled back.
        player.sendTitle(ChatColor.GOLD + "Base IV Unlocked", ChatColor.YELLOW + "Visitors may now teleport to your base", settings.current().titleFadeInTicks(), settings.current().titleStayTicks(), settings.current().titleFadeOutTicks());
        player.sendMessage(ChatColor.GREEN + "Base IV unlocked for " + price + " " + currency.name().toLowerCase(Locale.ROOT) + ".");
        return true;
    }


    private boolean purchasePocketUpgrade(Player player, PlayerState owner) {
        if (pocketBases == null) { player.sendMessage(ChatColor.RED + "Pocket Bases are currently unavailable."); return true; }
        // Requires both Base IV and a set base location; a level-4 player whose base is not set is
        // refused here.
        if (owner.baseLevel() < 4 || owner.base().isEmpty()) { player.sendMessage(ChatColor.RED + "Establish Base IV before purchasing a Pocket Base."); return true; }
        PocketBaseState current = pocketBases.state(owner.playerId());
        // Level 0 pays the unlock cost and every later level pays the flat upgrade cost; for
        // example, a pocket at level 2 is charged pocketBaseUpgradeCost.
        int price = current.level() == 0 ? settings.current().pocketBaseUnlockCost() : settings.current().pocketBaseUpgradeCost();
        Material currency = Material.valueOf(settings.current().pocketBaseCurrencyMaterial());
        PlayerInventory inventory = player.getInventory();
        // Names the level being bought: level 0 prints "I", and level 2 prints "level 3", i.e.
        // current level plus one.
        if (countCurrency(inventory, currency) < price) { player.sendMessage(ChatColor.RED + "Pocket Base " + (current.level() == 0 ? "I" : ("level " + (current.level() + 1))) + " costs " + price + " " + currency.name().toLowerCase(Locale.ROOT) + "."); return true; }
        ItemStack[] snapshot = cloneContents(inventory.getStorageContents());
        removeCurrency(inventory, currency, price);
        PocketBaseState upgraded;
        // The returned state supplies the level for the title and message, so the displayed number
        // comes from the manager, not from a local increment.
        try { upgraded = pocketBases.upgrade(owner.playerId()); }
        catch (IOException | RuntimeException exception) { inventory.setStorageContents(snapshot); player.sendMessage(ChatColor.RED + "The Pocket Base upgrade failed; your payment was restored."); return true; }
        player.sendTitle(ChatColor.GOLD + "Pocket Base " + upgraded.level() + " Unlocked", ChatColor.YELLOW + "Build a portal inside your base", settings.current().titleFadeInTicks(), settings.current().titleStayTicks(), settings.current().titleFadeOutTicks());
        player.sendMessage(ChatColor.GREEN + "Pocket Base level " + upgraded.level() + " unlocked for " + price + " " + currency.name().toLowerCase(Locale.ROOT) + ".");
        return true;
    }

    private boolean purchasePocketBiome(Player player, String worldTypeName, String biomeName) {
        if (pocketBases == null) { player.sendMessage(ChatColor.RED + "Pocket Bases are currently unavailable."); return true; }
        // Uses the caller's UUID directly; unlike the upgrade path there is no base-level check,
        // only pocket level 1 or higher.
        PocketBaseState current = pocketBases.state(player.getUniqueId());
        if (current.level() < 1) { player.sendMessage(ChatColor.RED + "Pocket Base I is still locked."); return true; }
        // Parses in two stages: the world type must resolve first, and then the subtype is looked
        // up within that type. For example, "nether" with a subtype unknown to nether gives an
        // empty Optional and so null.
        PocketBaseBiome biome = PocketBaseWorldType.fromCommand(worldTypeName).flatMap(worldType -> PocketBaseBiome.fromCommand(worldType, biomeName)).orElse(null);
        if (biome == null) { player.sendMessage(ChatColor.RED + "That Pocket Base type and subtype are invalid."); return true; }
        // Choosing the biome already in use is rejected before any currency is counted or removed.
        if (biome == current.biome()) { player.sendMessage(ChatColor.RED + "Your Pocket Base already uses " + biome.commandName() + "."); return true; }
        int price = settings.current().pocketBaseBiomeChangeCost();
        Material currency = Material.valueOf(settings.current().pocketBaseBiomeCurrencyMaterial());
        PlayerInventory inventory = player.getInventory();
        if (countCurrency(inventory, currency) < price) { player.sendMessage(ChatColor.RED + "Changing Pocket Base biome costs " + price + " " + currency.name().toLowerCase(Locale.ROOT) + "."); return true; }
        ItemStack[] snapshot = cloneContents(inventory.getStorageContents());
        removeCurrency(inventory, currency, price);
        PocketBaseState updated;
        // Payment has already been taken; if setBiome throws, the snapshot restores it and the
        // success message is skipped.
        try { updated = pocketBases.setBiome(player.getUniqueId(), biome); }
        catch (IOException | RuntimeException exception) { inventory.setStorageContents(snapshot); player.sendMessage(ChatColor.RED + "The Pocket Base biome change failed; your payment was restored."); return true; }
        player.sendMessage(ChatColor.GREEN + "Pocket Base biome changed to " + updated.biome().commandName() + " for " + price + " " + currency.name().toLowerCase(Locale.ROOT) + ".");
        return true;
    }

    private boolean updatePocketFlight(Player player, String mode) {
        if (pocketBases == null) { player.sendMessage(ChatColor.RED + "Pocket Bases are currently unavailable."); return true; }
        PocketBaseState current = pocketBases.state(player.getUniqueId());
        // The raid unlock is checked before the mode is parsed, so a locked player with a bad mode
        // sees the raid message rather than usage.
        if (!current.flightUnlocked()) { player.sendMessage(ChatColor.RED + "Win a raid in your Pocket Base before enabling automatic flight."); return true; }
        Boolean enabled = enabledMode(mode); if (enabled == null) { sendUsage(player); return true; }
        // No payment is involved, so there is no snapshot; the reply reads flightEnabled from the
        // state the manager returns.
        try { current = pocketBases.setFlightEnabled(player.getUniqueId(), enabled); }
        catch (IOException | RuntimeException exception) { player.sendMessage(ChatColor.RED + "The Pocket Base flight setting could not be changed."); return true; }
        player.sendMessage(ChatColor.YELLOW + "Pocket Base automatic flight is now " + (current.flightEnabled() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled") + ChatColor.YELLOW + ".");
        return true;
    }

    private boolean updatePocketMobSpawning(Player player, String category, String mode) {
        if (pocketBases == null) {
            player.sendMessage(ChatColor.RED + "Pocket Bases are currently unavailable.");
            return true;
        }
        PocketBaseState current = pocketBases.state(player.getUniqueId());
        if (current.level() < 1) {
            player.sendMessage(ChatColor.RED + "Pocket Base I is still locked.");
            return true;
        }
        // The mode is validated before the category, so an invalid mode sends usage even when the
        // category is also invalid.
        Boolean enabled = enabledMode(mode);
        if (enabled == null) {
            sendUsage(player);
            return true;
        }
        boolean settingEnabled;
        try {
            // Category matching sits inside the try so each branch can read its own flag from the
            // returned state; an unknown category sends usage and changes nothing.
            if (category.equalsIgnoreCase("hostile")) {
                PocketBaseState updated = pocketBases.setHostileMobSpawning(player.getUniqueId(), enabled);
                settingEnabled = updated.hostileMobSpawningEnabled();
            } else if (category.equalsIgnoreCase("passive")) {
                PocketBaseState updated = pocketBases.setPassiveMobSpawning(player.getUniqueId(), enabled);
                settingEnabled = updated.passiveMobSpawningEnabled();
            } else {
                sendUsage(player);
                return true;
            }
        } catch (IOException | RuntimeException exception) {
            player.sendMessage(ChatColor.RED + "The Pocket Base mob-spawning setting could not be changed.");
            return true;
        }
        // Echoes the category as typed but lowercased, which is always "hostile" or "passive" at
        // this point.
        player.sendMessage(ChatColor.YELLOW + "Pocket Base " + category.toLowerCase(Locale.ROOT) + " mob spawning is now "
                + (settingEnabled ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled")
                + ChatColor.YELLOW + ".");
        return true;
    }

    private boolean updateVisitors(Player player, PlayerState state, String mode) {
        if (state.baseLevel() < 4) { player.sendMessage(ChatColor.RED + "Base IV visitor access is still locked."); return true; }
        // Parsed inline because visitors uses allowed/blocked; anything else sends usage before
        // any state changes.
        boolean enabled; if (mode.equalsIgnoreCase("allowed")) enabled = true; else if (mode.equalsIgnoreCase("blocked")) enabled = false; else { sendUsage(player); return true; }
        // The update changes the in-memory state and saveIfDirty persists it; the reply reports
        // the flag from the returned state rather than the requested value.
        state = stateManager.update(player.getUniqueId(), player.getName(), current -> current.withVisitorsEnabled(enabled)); stateManager.saveIfDirty();
        player.sendMessage(ChatColor.YELLOW + "Visitor teleports are now " + (state.visitorsEnabled() ? ChatColor.GREEN + "allowed" : ChatColor.RED + "blocked") + ChatColor.YELLOW + ".");
        return true;
    }

    private boolean updateNavigation(Player player, PlayerState state, String mode) {
        if (state.baseLevel() < 2) { player.sendMessage(ChatColor.RED + "Base II navigation is still locked."); return true; }
        // Required because the world check below calls orElseThrow on the base when navigation
        // ends up enabled.
        if (state.base().isEmpty()) { player.sendMessage(ChatColor.RED + "Set your base before enabling navigation."); return true; }
        Boolean enabled = enabledMode(mode); if (enabled == null) { sendUsage(player); return true; }
        state = stateManager.update(player.getUniqueId(), player.getName(), current -> current.withNavigationEnabled(enabled)); stateManager.saveIfDirty();
        player.sendMessage(ChatColor.YELLOW + "Base navigation is now " + (state.navigationEnabled() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled") + ChatColor.YELLOW + ".");
        // Enabling still succeeds when the base is in another world; the player is only warned,
        // comparing world UUIDs and naming the base world.
        if (state.navigationEnabled() && !player.getWorld().getUID().equals(state.base().orElseThrow().worldId())) player.sendMessage(ChatColor.RED + "Your base is in another world: " + state.base().orElseThrow().worldName() + ".");
        return true;
    }


    private boolean updateFlight(Player player, PlayerState state, String mode) {
        // Gated only on flight level, not on base level or a set base.
        if (state.flightLevel() < 1) { player.sendMessage(ChatColor.RED + "Base flight is still locked."); return true; }
        Boolean enabled = enabledMode(mode); if (enabled == null) { sendUsage(player); return true; }
        state = stateManager.update(player.getUniqueId(), player.getName(), current -> current.withFlightEnabled(enabled));
        // Disabling also strips flight granted by the controller before saving; enabling grants
        // nothing here.
        if (!state.flightEnabled()) flightController.removeGrantedFlight(player); stateManager.saveIfDirty();
        player.sendMessage(ChatColor.YELLOW + "Base flight is now " + (state.flightEnabled() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled") + ChatColor.YELLOW + ".");
        return true;
    }

    private boolean updateBorder(Player player, PlayerState state, String mode) {
        if (state.baseLevel() < 1 || state.base().isEmpty()) { player.sendMessage(ChatColor.RED + "Establish Base I before enabling border visualization."); return true; }
        Boolean enabled = enabledMode(mode); if (enabled == null) { sendUsage(player); return true; }
        state = stateManager.update(player.getUniqueId(), player.getName(), current -> current.withBorderEnabled(enabled)); stateManager.saveIfDirty();
        player.sendMessage(ChatColor.YELLOW + "Base border visualization is now " + (state.borderEnabled() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled") + ChatColor.YELLOW + ".");
        return true;
    }


    private boolean updateSpawnableOverlay(Player player, PlayerState state, String mode) {
        // The placement threshold is checked before the base requirement, so a player short on
        // placements sees that message first.
        if (state.totalBlocksPlaced() < settings.current().spawnableOverlayUnlockPlacements()) { player.sendMessage(ChatColor.RED + "Spawnable highlighting unlocks after " + settings.current().spawnableOverlayUnlockPlacements() + " total placements."); return true; }
        if (state.baseLevel() < 1 || state.base().isEmpty()) { player.sendMessage(ChatColor.RED + "Establish Base I before enabling spawnable highlighting."); return true; }
        Boolean enabled = enabledMode(mode); if (enabled == null) { sendUsage(player); return true; }
        state = stateManager.update(player.getUniqueId(), player.getName(), current -> current.withSpawnableOverlayEnabled(enabled)); stateManager.saveIfDirty();
        player.sendMessage(ChatColor.YELLOW + "Spawnable block highlighting is now " + (state.spawnableOverlayEnabled() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled") + ChatColor.YELLOW + ".");
        return true;
    }

    private boolean updateBossBar(Player player, String mode) {
        // Boss bars have no progression prerequisite; any valid mode is applied.
        Boolean enabled = enabledMode(mode); if (enabled == null) { sendUsage(player); return true; }
        PlayerState state = stateManager.update(player.getUniqueId(), player.getName(), current -> current.withBossBarEnabled(enabled)); stateManager.saveIfDirty();
        player.sendMessage(ChatColor.YELLOW + "Automatic progress boss bars are now " + (state.bossBarEnabled() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled") + ChatColor.YELLOW + ".");
        return true;
    }

    private void showDialog(Player player, PlayerState state) {
        // Without a manager, a locked state for this player is shown, so the dialog always
        // receives a non-null pocket state.
        PocketBaseState pocket = pocketBases == null ? PocketBaseState.locked(state.playerId()) : pocketBases.state(state.playerId());
        player.showDialog(dialogProvider.create(state, pocket));
    }

    /**
     * Prints the paths in a fixed order (base, size, flight, warm-up, cooldown, pocket), then the
     * overlay progress, a one-line settings summary and the base location.
     */
    private void showStatus(Player player, PlayerState state) {
        player.sendMessage(ChatColor.GOLD + "=== Base Progress ===");
        showBasePath(player, state);
        showSizePath(player, state);
        showFlightPath(player, state);
        showWarmupPath(player, state);
        showCooldownPath(player, state);
        showPocketPath(player, state);
        int spawnableThreshold = settings.current().spawnableOverlayUnlockPlacements();
        player.sendMessage(ChatColor.YELLOW
                + "Spawnable Overlay: " + ChatColor.GRAY + state.totalBlocksPlaced()
                + "/" + spawnableThreshold + " placements; "
                + (state.totalBlocksPlaced() >= spawnableThreshold ? "unlocked" : "locked")
                + "; setting=" + (state.spawnableOverlayEnabled() ? "enabled" : "disabled"));
        player.sendMessage(ChatColor.GRAY
                + "Settings: visitors=" + (state.visitorsEnabled() ? "allowed" : "blocked") + " navigation=" + (state.navigationEnabled() ? "enabled" : "disabled") + " flight=" + (state.flightEnabled() ? "enabled" : "disabled") + " border=" + (state.borderEnabled() ? "enabled" : "disabled") + " spawnable=" + (state.spawnableOverlayEnabled() ? "enabled" : "disabled") + " bossbar=" + (state.bossBarEnabled() ? "enabled" : "disabled"));
        state.base().ifPresentOrElse(base -> player.sendMessage(ChatColor.GRAY + "Base: " + base.worldName() + " " + base.x() + ", " + base.y() + ", " + base.z()),
            () -> player.sendMessage(ChatColor.GRAY + "Base: not set"));
    }

    private void showBasePath(Player player, PlayerState state) {
        // Each level shows the counter and threshold for the next unlock; levels outside 0 to 4
        // print "invalid" instead of throwing.
        String detail = switch (state.baseLevel()) {
            case 0 -> state.grassAndDirtBroken() + "/" + settings.current().baseUnlockBlocks() + " grass or dirt → /setbase";
            case 1 -> state.grassAndDirtBroken() + "/" + settings.current().navigationUnlockBlocks() + " grass or dirt → navigation";
            case 2 -> state.blocksPlacedInBase() + "/" + settings.current().teleportUnlockPlacements() + " placements → /base";
            case 3 -> settings.current().visitorUnlockDiamondCost() + " diamonds → /basesettings upgrade";
            case 4 -> "complete; visitor access unlocked";
            default -> "invalid";
        };
        player.sendMessage(ChatColor.YELLOW + "Base " + state.baseLevel() + "/4: " + ChatColor.GRAY + detail);
    }

    private void showSizePath(Player player, PlayerState state) {
        String detail = switch (state.sizeLevel()) {
            case 0 -> state.stoneBroken() + "/" + settings.current().stoneExpansionBlocks() + " stone";
            case 1 -> state.deepslateBroken() + "/" + settings.current().deepslateExpansionBlocks() + " deepslate";
            case 2 -> state.obsidianBroken() + "/" + settings.current().obsidianExpansionBlocks() + " obsidian";
            // This radius text is a literal and is not read from settings.
            case 3 -> "complete; 150-block radius by default";
            default -> "invalid";
        };
        player.sendMessage(colorForPrerequisite(state.baseLevel() >= 1)
                + "Base Size " + state.sizeLevel() + "/3: " + ChatColor.GRAY + detail);
    }


    private void showFlightPath(Player player, PlayerState state) {
        // Below level 3, the next level needs level plus one elytra at once; for example, level 1
        // prints "2 simultaneous elytra required".
        String detail = state.flightLevel() >= 3 ? "complete; world build height"
                : (state.flightLevel() + 1) + " simultaneous elytra required";
        player.sendMessage(colorForPrerequisite(state.baseLevel() >= 1)
                + "Base Flight " + state.flightLevel() + "/3: " + ChatColor.GRAY
                + detail + "; setting=" + (state.flightEnabled() ? "enabled" : "disabled"));
    }

    private void showWarmupPath(Player player, PlayerState state) {
        String detail = switch (state.warmupLevel()) {
            // Warm-up steps all count placements inside the base, each compared with its own
            // threshold; level 3 is the last.
            case 0 -> state.blocksPlacedInBase() + "/" + settings.current().secondWarmupPlacements();
            case 1 -> state.blocksPlacedInBase() + "/" + settings.current().thirdWarmupPlacements();
            case 2 -> state.blocksPlacedInBase() + "/" + settings.current().instantWarmupPlacements();
            case 3 -> "complete";
            default -> "invalid";
        };
        // Colored by Base III, and shows the current warm-up from TeleportPolicy as a friendly
        // duration.
        player.sendMessage(colorForPrerequisite(state.baseLevel() >= 3)
                + "Teleport Warm-up " + state.warmupLevel() + "/3: " + ChatColor.GRAY
                + DurationFormatter.friendly(teleportPolicy.warmup(state)) + "; " + detail);
    }


    private void showPocketPath(Player player, PlayerState owner) {
        PocketBaseState pocket = pocketBases == null ? PocketBaseState.locked(owner.playerId()) : pocketBases.state(owner.playerId());
        // Uses the same unlock-versus-upgrade rule as purchasePocketUpgrade, so the quoted price
        // matches what would be charged.
        int price = pocket.level() == 0 ? settings.current().pocketBaseUnlockCost() : settings.current().pocketBaseUpgradeCost();
        // Yellow only when Base IV is reached and a base is set, the same two conditions
        // purchasePocketUpgrade enforces.
        player.sendMessage(colorForPrerequisite(owner.baseLevel() >= 4 && owner.base().isPresent())
                + "Pocket Base " + pocket.level()
                + ": " + ChatColor.GRAY + price + " "
                + settings.current().pocketBaseCurrencyMaterial().toLowerCase(Locale.ROOT)
                + " → /basesettings pocket upgrade; type=" + pocket.biome().worldType().commandName() + "/" + pocket.biome().commandName()
                + "; hostile spawning=" + (pocket.hostileMobSpawningEnabled() ? "enabled" : "disabled")
                + "; passive spawning=" + (pocket.passiveMobSpawningEnabled() ? "enabled" : "disabled")
                + "; flight=" + (pocket.flightUnlocked()
                ? "automatic " + (pocket.flightEnabled() ? "enabled" : "disabled")
                : "complete a raid to unlock"));
    }

    private void showCooldownPath(Player player, PlayerState state) {
        String detail = switch (state.cooldownLevel()) {
            // Cooldown has four threshold steps counting blocks broken in the base, one more than
            // warm-up, so completion is level 4.
            case 0 -> state.blocksBrokenInBase() + "/" + settings.current().firstCooldownBreaks();
            case 1 -> state.blocksBrokenInBase() + "/" + settings.current().secondCooldownBreaks();
            case 2 -> state.blocksBrokenInBase() + "/" + settings.current().thirdCooldownBreaks();
            case 3 -> state.blocksBrokenInBase() + "/" + settings.current().instantCooldownBreaks();
            case 4 -> "complete";
            default -> "invalid";
        };
        player.sendMessage(colorForPrerequisite(state.baseLevel() >= 3)
                + "Teleport Cooldown " + state.cooldownLevel() + "/4: " + ChatColor.GRAY
                + DurationFormatter.friendly(teleportPolicy.cooldown(state)) + "; " + detail);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] arguments) {
        // The typed prefix is lowercased so "Vis" matches "visitors"; an empty prefix returns
        // every setting.
        if (arguments.length == 1) { String prefix = arguments[0].toLowerCase(Locale.ROOT); return SETTINGS.stream().filter(setting -> setting.startsWith(prefix)).toList(); }
        if (arguments.length == 2) {
            // Visitors gets allowed/blocked, the toggle settings get enable/disable, pocket gets
            // its sub-keywords, and unknown first words get no suggestions.
            List<String> modes = arguments[0].equalsIgnoreCase("visitors") ? VISITOR_MODES
                : switch (arguments[0].toLowerCase(Locale.ROOT)) { case "navigation", "flight", "border", "spawnable", "bossbar" -> ENABLE_MODES; case "pocket" -> List.of("upgrade", "flight", "mobs", "type"); default -> List.of(); };
            String prefix = arguments[1].toLowerCase(Locale.ROOT); return modes.stream().filter(mode -> mode.startsWith(prefix)).toList();
        }
        // Third-argument suggestions exist only under pocket, and only for the flight, mobs and
        // type sub-keywords.
        if (arguments.length == 3 && arguments[0].equalsIgnoreCase("pocket")) {
            String prefix = arguments[2].toLowerCase(Locale.ROOT);
            if (arguments[1].equalsIgnoreCase("flight")) return ENABLE_MODES.stream().filter(mode -> mode.startsWith(prefix)).toList();
            if (arguments[1].equalsIgnoreCase("mobs")) return List.of("hostile", "passive").stream().filter(category -> category.startsWith(prefix)).toList();
            if (arguments[1].equalsIgnoreCase("type")) return POCKET_WORLD_TYPES.stream().filter(type -> type.startsWith(prefix)).toList();
        }
        if (arguments.length == 4 && arguments[0].equalsIgnoreCase("pocket")) {
            String prefix = arguments[3].toLowerCase(Locale.ROOT);
            // Modes are suggested only after a recognised category, mirroring the category check
            // in updatePocketMobSpawning.
            if (arguments[1].equalsIgnoreCase("mobs") && (arguments[2].equalsIgnoreCase("hostile") || arguments[2].equalsIgnoreCase("passive"))) return ENABLE_MODES.stream().filter(mode -> mode.startsWith(prefix)).toList();
            // Subtype names come from the world type typed in the third argument; an unknown type
            // yields an empty list.
            if (arguments[1].equalsIgnoreCase("type")) return PocketBaseWorldType.fromCommand(arguments[2]).map(PocketBaseBiome::commandNames).orElse(List.of()).stream().filter(biome -> biome.startsWith(prefix)).toList();
        }
        return List.of();
    }

    /**
     * Sums the amounts of every storage stack of the given material and skips empty slots, so
     * items split across several stacks all count.
     */
    private static int countCurrency(PlayerInventory inventory, Material currency) { int count = 0; for (ItemStack item : inventory.getStorageContents()) if (item != null && item.getType() == currency) count += item.getAmount(); return count; }
    private static void removeCurrency(PlayerInventory inventory, Material currency, int amount) {
        ItemStack[] contents = inventory.getStorageContents(); int remaining = amount;
        // Takes from the lowest slots first until the amount is covered. For example, removing 10
        // from stacks of 8 and 5 empties the first slot and leaves 3 in the second. Reduced stacks
        // are cloned before their amount changes.
        for (int index = 0; index < contents.length && remaining > 0; index++) { ItemStack item = contents[index]; if (item == null || item.getType() != currency) continue; int removed = Math.min(remaining, item.getAmount()); remaining -= removed; int newAmount = item.getAmount() - removed; if (newAmount == 0) contents[index] = null; else { ItemStack reduced = item.clone(); reduced.setAmount(newAmount); contents[index] = reduced; } }
        // The whole array is written back in one call, so slots left alone are rewritten
        // unchanged.
        inventory.setStorageContents(contents);
    }
    /**
     * Copies each stack so later changes to the inventory cannot alter the saved snapshot; null
     * slots stay null.
     */
    private static ItemStack[] cloneContents(ItemStack[] contents) { ItemStack[] copy = new ItemStack[contents.length]; for (int index = 0; index < contents.length; index++) copy[index] = contents[index] == null ? null : contents[index].clone(); return copy; }

    /**
     * Returns a boxed null for unrecognised input; every caller checks for null before unboxing.
     */
    private static Boolean enabledMode(String mode) { if (mode.equalsIgnoreCase("enable")) return true; if (mode.equalsIgnoreCase("disable")) return false; return null; }
    /**
     * Yellow marks a met prerequisite and red an unmet one throughout the status output.
     */
    private static ChatColor colorForPrerequisite(boolean met) { return met ? ChatColor.YELLOW : ChatColor.RED; }
    private static void sendUsage(Player player) { player.sendMessage(ChatColor.RED + "Usage: /basesettings [ui|status|upgrade|pocket upgrade|pocket flight <enable|disable>|pocket mobs <hostile|passive> <enable|disable>|pocket type <void|nether|overworld> <subtype>|visitors <allowed|blocked>|navigation <enable|disable>|flight <enable|disable>|border <enable|disable>|spawnable <enable|disable>|bossbar <enable|disable>]"); }

    /**
     * Decides how the settings dialog is built from player and pocket state; the four-argument
     * constructor supplies BaseSettingsDialogFactory.
     */
    @FunctionalInterface
    interface DialogProvider {
        Dialog create(PlayerState state, PocketBaseState pocket);
    }
}
