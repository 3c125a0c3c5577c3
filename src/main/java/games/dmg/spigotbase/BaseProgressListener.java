/*
 * Turns survival-mode block breaks and placements into base progression and shows the player what
 * changed. Each event reads a snapshot of the player's state to decide which counters apply. It
 * then runs the progression services inside the state manager's update callback, chaining each
 * service's output player into the next. Any unlocks are announced with titles and chat, and the
 * state is saved. A short-lived boss bar shows progress toward the next threshold, with at most
 * one bar tracked per player in a shared map.
 */
package games.dmg.spigotbase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.Plugin;

final class BaseProgressListener implements Listener {
    private final Plugin plugin;
    private final BaseStateManager stateManager;
    private final BaseProgressionService baseProgressionService;
    private final SecondaryProgressionService secondaryProgressionService;
    private final TeleportProgressionService teleportProgressionService;
    private final SpawnableOverlayProgressionService spawnableOverlayProgressionService;
    private final BaseBoundsService boundsService;
    private final PluginSettingsProvider settings;
    /**
     * At most one bar per player. A bar leaves this map when showProgress replaces it, when its
     * own timer fires, or when removeAllBossBars runs.
     */
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();

    BaseProgressListener(
            Plugin plugin,
            BaseStateManager stateManager,
            BaseProgressionService baseProgressionService,
            SecondaryProgressionService secondaryProgressionService,
            TeleportProgressionService teleportProgressionService,
            SpawnableOverlayProgressionService spawnableOverlayProgressionService,
            BaseBoundsService boundsService,
            PluginSettingsProvider settings) {
        this.plugin = plugin;
        this.stateManager = stateManager;
        this.baseProgressionService = baseProgressionService;
        this.secondaryProgressionService = secondaryProgressionService;
        this.teleportProgressionService = teleportProgressionService;
        this.spawnableOverlayProgressionService = spawnableOverlayProgressionService;
        this.boundsService = boundsService;
        this.settings = settings;
    }

    /**
     * MONITOR runs after the other handlers, and ignoreCancelled skips breaks that were cancelled,
     * so only breaks that actually happen are counted. The event itself is never changed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Material material = event.getBlock().getType();
        // Creative, adventure and spectator breaks earn no progress.
        if (player.getGameMode() != GameMode.SURVIVAL) {
            return;
        }

        // Base position and base level come from the state as it was before this break, because
        // the eligibility check below must be fixed before the update runs.
        PlayerState before = stateManager.player(player.getUniqueId(), player.getName());
        boolean insideBase = isInsideBase(before, event.getBlock().getWorld().getUID(),
                event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ());
        // For example, breaking stone inside a level-2 base is not eligible, so only stone
        // progress counts; at level 3 the same break also counts toward cooldown, unless its
        // material name is on the excluded list.
        boolean cooldownEligible = insideBase
                && before.baseLevel() >= 3
                && !settings.current().cooldownExcludedMaterials().contains(material.name());
        // Breaks that feed neither counter leave the state untouched and show no bar.
        if (!isProgressMaterial(material) && !cooldownEligible) {
            return;
        }

        // A one-element array lets the callback hand its result out, since a lambda cannot assign
        // a local. The code below relies on the callback having run by the time update returns.
        ProgressionUpdate[] updateHolder = new ProgressionUpdate[1];
        PlayerState state = stateManager.update(player.getUniqueId(), player.getName(), current -> {
            ProgressionUpdate materialUpdate = updateForMaterial(current, material);
            // The break is recorded on the player returned by the material update, so both changes
            // land in one state.
            ProgressionUpdate breakUpdate = cooldownEligible
                    ? teleportProgressionService.recordBreak(materialUpdate.player())
                    : ProgressionUpdate.unchanged(materialUpdate.player());
            ProgressionUpdate combined = combine(materialUpdate, breakUpdate);
            updateHolder[0] = combined;
            return combined.player();
        });
        ProgressionUpdate update = updateHolder[0];

        announceUnlock(player, update);
        // Only unlocks force a save; plain counter increments stay dirty until a later save.
        if (hasUnlock(update)) {
            stateManager.saveIfDirty();
        }
        if (state.bossBarEnabled()) {
            // When the break counts toward cooldown, the cooldown bar is shown instead of material
            // progress, even for stone or grass.
            if (cooldownEligible) {
                showProgress(player, cooldownDisplay(state));
            } else {
                showProgress(player, progressDisplay(state, material));
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (player.getGameMode() != GameMode.SURVIVAL) {
            return;
        }

        PlayerState before = stateManager.player(player.getUniqueId(), player.getName());
        boolean insideBase = isInsideBase(before, event.getBlockPlaced().getWorld().getUID(),
                event.getBlockPlaced().getX(), event.getBlockPlaced().getY(), event.getBlockPlaced().getZ());
        ProgressionUpdate[] updateHolder = new ProgressionUpdate[1];
        SpawnableOverlayProgressionUpdate[] overlayHolder = new SpawnableOverlayProgressionUpdate[1];
        PlayerState state = stateManager.update(player.getUniqueId(), player.getName(), current -> {
            // Overlay placement is counted everywhere, before the in-base teleport count, and the
            // teleport service receives the overlay result.
            SpawnableOverlayProgressionUpdate overlayUpdate = spawnableOverlayProgressionService.recordPlacement(current);
            ProgressionUpdate teleportUpdate = insideBase
                    ? teleportProgressionService.recordPlacement(overlayUpdate.player())
                    : ProgressionUpdate.unchanged(overlayUpdate.player());
            overlayHolder[0] = overlayUpdate;
            updateHolder[0] = teleportUpdate;
            return teleportUpdate.player();
        });
        ProgressionUpdate update = updateHolder[0];
        SpawnableOverlayProgressionUpdate overlay = overlayHolder[0];

        announceUnlock(player, update);
        // The overlay unlock is not part of ProgressionUpdate, so it is announced here instead of
        // in announceUnlock.
        if (overlay.unlocked()) {
            sendUnlockTitle(player, ChatColor.GOLD + "Spawnable Overlay Unlocked",
                    ChatColor.YELLOW + "/basesettings spawnable enable is now available");
            player.sendMessage(ChatColor.GREEN + "You unlocked spawnable block highlighting! Use /basesettings spawnable enable.");
        }
        if (hasUnlock(update) || overlay.unlocked()) {
            stateManager.saveIfDirty();
        }
        // Placements only show a bar inside the base from level 2 up, which is where warmupDisplay
        // has tiers to report.
        if (insideBase && state.bossBarEnabled() && state.baseLevel() >= 2) {
            showProgress(player, warmupDisplay(state));
        }
    }

    /**
     * Hides every tracked bar and empties the map. Timers that are still pending later find no
     * entry and do nothing.
     */
    void removeAllBossBars() {
        activeBossBars.values().forEach(BossBar::removeAll);
        activeBossBars.clear();
    }

    /**
     * The first match wins. The base unlock list is checked before the three expansion materials,
     * so a name in both goes to base progression.
     */
    private ProgressionUpdate updateForMaterial(PlayerState player, Material material) {
        String name = material.name();
        PluginSettings configured = settings.current();
        if (configured.baseUnlockMaterials().contains(name)) {
            return baseProgressionService.recordGrassOrDirtBreak(player);
        }
        if (configured.stoneExpansionMaterial().equals(name)) {
            return secondaryProgressionService.recordStoneBreak(player);
        }
        if (configured.deepslateExpansionMaterial().equals(name)) {
            return secondaryProgressionService.recordDeepslateBreak(player);
        }
        if (configured.obsidianExpansionMaterial().equals(name)) {
            return secondaryProgressionService.recordObsidianBreak(player);
        }
        return ProgressionUpdate.unchanged(player);
    }

    private void announceUnlock(Player player, ProgressionUpdate update) {
        if (update.unlockedBaseLevel()) {
            int level = update.player().baseLevel();
            // Levels above 4 get generic text.
            String benefit = switch (level) {
                case 1 -> "/setbase is now available";
                case 2 -> "/basesettings navigation enable is now available";
                case 3 -> "/base is now available";
                case 4 -> "Visitors can now travel to your base";
                default -> "A new base benefit is available";
            };
            sendUnlockTitle(player, ChatColor.GOLD + "Base " + roman(level) + " Unlocked",
                    ChatColor.YELLOW + benefit);
            player.sendMessage(ChatColor.GREEN + "You unlocked Base " + roman(level) + "! " + benefit);
        }

        if (update.unlockedSizeLevel()) {
            // Radius is computed from the updated player, so it reports the new size.
            int radius = boundsService.radius(update.player());
            sendUnlockTitle(player, ChatColor.GOLD + "Base Size Upgraded",
                    ChatColor.YELLOW + "Your base radius is now " + radius + " blocks");
        }

        if (update.unlockedWarmupLevel()) {
            sendUnlockTitle(player, ChatColor.GOLD + "Teleport Warm-up Improved",
                    ChatColor.YELLOW + "Your /base warm-up is now shorter");
        }

        if (update.unlockedCooldownLevel()) {
            sendUnlockTitle(player, ChatColor.GOLD + "Teleport Cooldown Improved",
                    ChatColor.YELLOW + "You can use /base more often");
        }
    }

    /**
     * Fade-in, stay and fade-out ticks are reread from settings on each call.
     */
    private void sendUnlockTitle(Player player, String title, String subtitle) {
        PluginSettings configured = settings.current();
        player.sendTitle(title, subtitle, configured.titleFadeInTicks(), configured.titleStayTicks(),
                configured.titleFadeOutTicks());
    }

    private void showProgress(Player player, ProgressDisplay display) {
        // A null display means there is nothing to track, so any old bar is hidden rather than
        // left up.
        if (display == null) {
            removeBossBar(player.getUniqueId());
            return;
        }

        removeBossBar(player.getUniqueId());
        BossBar bossBar = Bukkit.createBossBar(
                ChatColor.YELLOW + display.label() + ": " + display.count() + "/" + display.threshold(),
                BarColor.GREEN,
                BarStyle.SOLID);
        // Clamped because the count can pass the threshold. For example, 70 of 64 shows a full bar
        // while the label still reads 70/64.
        bossBar.setProgress(Math.min(1.0D, (double) display.count() / display.threshold()));
        bossBar.addPlayer(player);
        activeBossBars.put(player.getUniqueId(), bossBar);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The two-argument remove only drops the entry if it still maps to this bar. Say bar A
            // is shown and bar B replaces it before A's timer fires: when A's timer runs, B stays
            // up.
            if (activeBossBars.remove(player.getUniqueId(), bossBar)) {
                bossBar.removeAll();
            }
        }, settings.current().bossBarDurationTicks());
    }

    private ProgressDisplay progressDisplay(PlayerState state, Material material) {
        String name = material.name();
        PluginSettings configured = settings.current();
        if (configured.baseUnlockMaterials().contains(name) && state.baseLevel() < 2) {
            return new ProgressDisplay(
                    state.baseLevel() == 0 ? "Base I" : "Base II",
                    state.grassAndDirtBroken(),
                    state.baseLevel() == 0 ? configured.baseUnlockBlocks() : configured.navigationUnlockBlocks());
        }
        // Each expansion material shows only while its tier is next: stone at size 0, deepslate at
        // 1, obsidian at 2.
        if (configured.stoneExpansionMaterial().equals(name) && state.sizeLevel() == 0) {
            return new ProgressDisplay("Base Size II", state.stoneBroken(), configured.stoneExpansionBlocks());
        }
        if (configured.deepslateExpansionMaterial().equals(name) && state.sizeLevel() == 1) {
            return new ProgressDisplay("Base Size III", state.deepslateBroken(), configured.deepslateExpansionBlocks());
        }
        if (configured.obsidianExpansionMaterial().equals(name) && state.sizeLevel() == 2) {
            return new ProgressDisplay("Base Size IV", state.obsidianBroken(), configured.obsidianExpansionBlocks());
        }
        return null;
    }

    private ProgressDisplay warmupDisplay(PlayerState state) {
        // At base level 2 placements count toward Base III. The warm-up tiers are shown only from
        // level 3 up.
        if (state.baseLevel() == 2) {
            return new ProgressDisplay("Base III", state.blocksPlacedInBase(),
                    settings.current().teleportUnlockPlacements());
        }

        // All tiers share the placements-in-base counter. Warm-up level 3 or above returns null,
        // which hides the bar.
        return switch (state.warmupLevel()) {
            case 0 -> new ProgressDisplay("15s Warm-up", state.blocksPlacedInBase(),
                    settings.current().secondWarmupPlacements());
            case 1 -> new ProgressDisplay("5s Warm-up", state.blocksPlacedInBase(),
                    settings.current().thirdWarmupPlacements());
            case 2 -> new ProgressDisplay("Instant Warm-up", state.blocksPlacedInBase(),
                    settings.current().instantWarmupPlacements());
            default -> null;
        };
    }

    private ProgressDisplay cooldownDisplay(PlayerState state) {
        // All tiers share the breaks-in-base counter, compared with rising thresholds. Level 4 or
        // above returns null, which hides the bar.
        return switch (state.cooldownLevel()) {
            case 0 -> new ProgressDisplay("2h Cooldown", state.blocksBrokenInBase(),
                    settings.current().firstCooldownBreaks());
            case 1 -> new ProgressDisplay("1h Cooldown", state.blocksBrokenInBase(),
                    settings.current().secondCooldownBreaks());
            case 2 -> new ProgressDisplay("30m Cooldown", state.blocksBrokenInBase(),
                    settings.current().thirdCooldownBreaks());
            case 3 -> new ProgressDisplay("Instant Cooldown", state.blocksBrokenInBase(),
                    settings.current().instantCooldownBreaks());
            default -> null;
        };
    }

    private boolean isInsideBase(PlayerState state, UUID worldId, int x, int y, int z) {
        // Without a base this returns false without asking the bounds service.
        return state.base().isPresent() && boundsService.area(state).contains(worldId, x, y, z);
    }

    /**
     * The player comes from the second update, because that one was computed from the first's
     * player. Flags are ORed, so an unlock in either is kept.
     */
    private static ProgressionUpdate combine(ProgressionUpdate first, ProgressionUpdate second) {
        return new ProgressionUpdate(
                second.player(),
                first.unlockedBaseLevel() || second.unlockedBaseLevel(),
                first.unlockedSizeLevel() || second.unlockedSizeLevel(),
                first.unlockedFlightLevel() || second.unlockedFlightLevel(),
                first.unlockedWarmupLevel() || second.unlockedWarmupLevel(),
                first.unlockedCooldownLevel() || second.unlockedCooldownLevel());
    }

    private static boolean hasUnlock(ProgressionUpdate update) {
        return update.unlockedBaseLevel()
                || update.unlockedSizeLevel()
                || update.unlockedFlightLevel()
                || update.unlockedWarmupLevel()
                || update.unlockedCooldownLevel();
    }

    private void removeBossBar(UUID playerId) {
        BossBar previous = activeBossBars.remove(playerId);
        if (previous != null) {
            previous.removeAll();
        }
    }

    /**
     * Mirrors the matches in updateForMaterial; the two must stay in step or materials would be
     * filtered wrongly.
     */
    private boolean isProgressMaterial(Material material) {
        String name = material.name();
        PluginSettings configured = settings.current();
        return configured.baseUnlockMaterials().contains(name)
                || configured.stoneExpansionMaterial().equals(name)
                || configured.deepslateExpansionMaterial().equals(name)
                || configured.obsidianExpansionMaterial().equals(name);
    }

    /**
     * Levels 1 to 4 become numerals; any other level falls back to decimal, so 5 becomes "5".
     */
    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> Integer.toString(level);
        };
    }

    /**
     * count over threshold drives both the label text and the bar fill.
     */
    private record ProgressDisplay(String label, long count, long threshold) {
    }
}
