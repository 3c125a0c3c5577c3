/*
 * Grants and revokes survival flight on a repeating task. Each run reads every online player's
 * state and counts their elytra to unlock base flight levels. It allows flight only while the
 * player stays inside their base's circle in the base world, or inside a Pocket Base square plus a
 * buffer. Flight this controller switches on is tracked in grantedFlight, so removal leaves flight
 * from other sources alone, and warned limits the leaving title to one per trip out. Portal flight
 * is a temporary grant tied to a pocket owner, dropped on death, quit, leaving pocket worlds or
 * leaving survival.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.ItemStack;

final class BaseFlightController implements Runnable, Listener {
    /**
     * Extra blocks past the pocket's half-size on each side where flight is kept, with a warning,
     * before it is removed.
     */
    private static final int POCKET_FLIGHT_BUFFER = 16;

    private final Server server;
    private final BaseStateManager stateManager;
    private final SecondaryProgressionService progressionService;
    private final BaseBoundsService boundsService;
    private final PluginSettingsProvider settings;
    private final PocketBaseManager pocketBases;
    private final Logger logger;
    /**
     * Players whose allowFlight this controller turned on; only these have it turned off again.
     */
    private final Set<UUID> grantedFlight = new HashSet<>();
    /**
     * Players already shown a leaving title; an entry is cleared when they come back inside, so
     * the title shows once per trip out.
     */
    private final Set<UUID> warned = new HashSet<>();
    /**
     * Player id to the pocket owner whose world that player may fly in through a portal grant.
     */
    private final Map<UUID, UUID> portalFlight = new HashMap<>();

    /**
     * With no pocket base manager, pocket features are off: raid results are ignored and every
     * world gets the normal base rules.
     */
    BaseFlightController(
            Server server,
            BaseStateManager stateManager,
            SecondaryProgressionService progressionService,
            BaseBoundsService boundsService,
            PluginSettingsProvider settings
    ) {
        this(
                server,
                stateManager,
                progressionService,
                boundsService,
                settings,
                null,
                Logger.getLogger(BaseFlightController.class.getName())
        );
    }

    BaseFlightController(
            Server server,
            BaseStateManager stateManager,
            SecondaryProgressionService progressionService,
            BaseBoundsService boundsService,
            PluginSettingsProvider settings,
            PocketBaseManager pocketBases,
            Logger logger
    ) {
        this.server = server;
        this.stateManager = stateManager;
        this.progressionService = progressionService;
        this.boundsService = boundsService;
        this.settings = settings;
        this.pocketBases = pocketBases;
        this.logger = logger;
    }

    /**
     * Unlocks pocket flight only when the pocket's owner is among the winners of a raid in their
     * own pocket world. Pockets that are already unlocked are skipped, so the title is not shown
     * again. A failed unlock is logged and no title is sent.
     */
    @EventHandler
    public void onRaidFinish(RaidFinishEvent event) {
        if (pocketBases == null) {
            return;
        }
        Optional<UUID> owner = pocketBases.ownerForPocketWorld(event.getWorld().getUID());
        if (owner.isEmpty()
                || event.getWinners().stream().noneMatch(winner -> winner.getUniqueId().equals(owner.orElseThrow()))) {
            return;
        }

        UUID ownerId = owner.orElseThrow();
        if (pocketBases.state(ownerId).flightUnlocked()) {
            return;
        }
        try {
            pocketBases.unlockFlight(ownerId);
        } catch (IOException | RuntimeException exception) {
            logger.log(Level.SEVERE, "Could not unlock Pocket Base flight", exception);
            return;
        }
        // The earlier check proved the owner is among the winners, so this lookup finds them.
        Player player = event.getWinners().stream()
                .filter(winner -> winner.getUniqueId().equals(ownerId))
                .findFirst()
                .orElseThrow();
        player.sendTitle(
                ChatColor.GOLD + "Pocket Base Flight Unlocked",
                ChatColor.YELLOW + "Flight is now available in your Pocket Base",
                settings.current().titleFadeInTicks(),
                settings.current().titleStayTicks(),
                settings.current().titleFadeOutTicks()
        );
    }

    /**
     * Death and quit both drop portal flight and any flight this controller granted.
     */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        clearPortalFlight(event.getEntity());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearPortalFlight(event.getPlayer());
    }

    /**
     * The grant counts only while the player is in that owner's pocket world, and applyFlight
     * drops it as soon as they are outside pocket worlds.
     */
    void grantPocketPortalFlight(Player player, UUID ownerId) {
        portalFlight.put(player.getUniqueId(), ownerId);
    }

    /**
     * Elytra are only counted in survival, so items held in other game modes cannot unlock levels.
     */
    @Override
    public void run() {
        for (Player player : server.getOnlinePlayers()) {
            PlayerState state = stateManager.player(player.getUniqueId(), player.getName());
            if (player.getGameMode() == GameMode.SURVIVAL) {
                state = observeElytra(player, state);
            }
            applyFlight(player, state);
        }
        // Drops entries for players who are no longer online.
        grantedFlight.removeIf(id -> server.getPlayer(id) == null);
        warned.removeIf(id -> server.getPlayer(id) == null);
        portalFlight.keySet().removeIf(id -> server.getPlayer(id) == null);
    }

    /**
     * The warning is always cleared. Flight is turned off only if this controller granted it and
     * the player is not in creative or spectator, where the game mode allows flight anyway. The
     * player is taken out of grantedFlight first, so a repeated call does nothing.
     */
    void removeGrantedFlight(Player player) {
        UUID playerId = player.getUniqueId();
        warned.remove(playerId);
        if (!grantedFlight.remove(playerId)
                || player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        player.setFlying(false);
        player.setAllowFlight(false);
    }

    void removeAllGrantedFlight() {
        // Iterates a copy because removeGrantedFlight removes entries from grantedFlight; offline
        // players are simply forgotten by the clears that follow.
        for (UUID playerId : Set.copyOf(grantedFlight)) {
            Player player = server.getPlayer(playerId);
            if (player != null) {
                removeGrantedFlight(player);
            }
        }
        grantedFlight.clear();
        warned.clear();
        portalFlight.clear();
    }

    /**
     * Only when the progression service reports a newly unlocked flight level is the state stored,
     * saved and announced. The updated state is returned so this same run's flight check already
     * uses the new level.
     */
    private PlayerState observeElytra(Player player, PlayerState state) {
        int count = countElytra(player);
        ProgressionUpdate update = progressionService.observeElytraCount(state, count);
        if (!update.unlockedFlightLevel()) {
            return state;
        }

        PlayerState updated = stateManager.update(player.getUniqueId(), player.getName(), ignored -> update.player());
        stateManager.saveIfDirty();
        player.sendTitle(
                ChatColor.GOLD + "Base Flight " + roman(updated.flightLevel()) + " Unlocked",
                ChatColor.YELLOW + "Use /basesettings flight enable to enable flight",
                settings.current().titleFadeInTicks(),
                settings.current().titleStayTicks(),
                settings.current().titleFadeOutTicks()
        );
        return updated;
    }

    private void applyFlight(Player player, PlayerState state) {
        // Leaving survival drops both the portal grant and any granted flight.
        if (player.getGameMode() != GameMode.SURVIVAL) {
            portalFlight.remove(player.getUniqueId());
            removeGrantedFlight(player);
            return;
        }
        // Inside a pocket world the pocket rules replace the base rules completely.
        if (pocketBases != null) {
            Optional<UUID> pocketOwner = pocketBases.ownerForPocketWorld(player.getWorld().getUID());
            if (pocketOwner.isPresent()) {
                applyPocketFlight(player, pocketOwner.orElseThrow());
                return;
            }
        }
        // Outside pocket worlds a portal grant no longer applies.
        portalFlight.remove(player.getUniqueId());
        if (!state.flightEnabled() || state.flightLevel() < 1 || state.base().isEmpty()) {
            removeGrantedFlight(player);
            return;
        }
        BaseLocation base = state.base().orElseThrow();
        if (!player.getWorld().getUID().equals(base.worldId()) || !withinVerticalRange(player, state, base)) {
            removeGrantedFlight(player);
            return;
        }

        // Distance is measured from the centre of the base block, hence the 0.5 offset. Example:
        // base at x 10, z -4 and player at 20.5, -3.5 give deltaX 10, deltaZ 0, distance squared
        // 100.
        double deltaX = player.getLocation().getX() - (base.x() + 0.5);
        double deltaZ = player.getLocation().getZ() - (base.z() + 0.5);
        double distanceSquared = deltaX * deltaX + deltaZ * deltaZ;
        // Flight lasts out to the radius plus flightWarningBuffer. Comparing squares avoids a
        // square root, and the double cast keeps large radii from overflowing int. With radius 32
        // and buffer 8, flight ends beyond 40 blocks, a distance squared over 1600.
        int radius = boundsService.radius(state);
        int bufferedRadius = radius + settings.current().flightWarningBuffer();
        if (distanceSquared > (double) bufferedRadius * bufferedRadius) {
            removeGrantedFlight(player);
            return;
        }

        // Only a player who did not already have allowFlight is marked as granted, so flight
        // allowed by something else survives removal.
        if (!player.getAllowFlight()) {
            player.setAllowFlight(true);
            grantedFlight.add(player.getUniqueId());
        }
        // Between the radius and the buffered radius, a flying player gets one warning title;
        // landing or coming back inside resets it.
        if (distanceSquared > (double) radius * radius && player.isFlying()) {
            if (warned.add(player.getUniqueId())) {
                player.sendTitle(
                        ChatColor.RED + "Leaving Your Base",
                        ChatColor.YELLOW + "Turn back before base flight ends",
                        0,
                        Math.min(30, settings.current().titleStayTicks()),
                        settings.current().titleFadeOutTicks()
                );
            }
        } else {
            warned.remove(player.getUniqueId());
        }
    }

    /**
     * The owner may fly once pocket flight is unlocked and enabled, and anyone with a portal grant
     * for this owner may fly too. In either case the pocket level must be at least 1.
     */
    private void applyPocketFlight(Player player, UUID ownerId) {
        PocketBaseState pocket = pocketBases.state(ownerId);
        boolean ownerFlight = ownerId.equals(player.getUniqueId())
                && pocket.flightUnlocked()
                && pocket.flightEnabled();
        boolean temporaryFlight = ownerId.equals(portalFlight.get(player.getUniqueId()));
        if ((!ownerFlight && !temporaryFlight) || pocket.level() < 1) {
            removeGrantedFlight(player);
            return;
        }

        // Pocket coordinates are centred on 0,0 with half-open bounds. Example: size 64 gives
        // halfSize 32, so flight is kept for block x from -48 through 47.
        int halfSize = pocketBases.policy().size(pocket.level()) / 2;
        int x = player.getLocation().getBlockX();
        int z = player.getLocation().getBlockZ();
        if (x < -halfSize - POCKET_FLIGHT_BUFFER || x >= halfSize + POCKET_FLIGHT_BUFFER
                || z < -halfSize - POCKET_FLIGHT_BUFFER || z >= halfSize + POCKET_FLIGHT_BUFFER) {
            removeGrantedFlight(player);
            return;
        }
        if (!player.getAllowFlight()) {
            player.setAllowFlight(true);
            grantedFlight.add(player.getUniqueId());
        }

        // Being outside the policy's area but still inside the buffer counts as leaving, with the
        // same once-per-trip warning as the base.
        boolean inBuffer = !pocketBases.policy().contains(pocket.level(), x, z);
        if (inBuffer && player.isFlying()) {
            if (warned.add(player.getUniqueId())) {
                player.sendTitle(
                        ChatColor.RED + "Leaving Your Pocket Base",
                        ChatColor.YELLOW + "Turn back before Pocket Base flight ends",
                        0,
                        Math.min(30, settings.current().titleStayTicks()),
                        settings.current().titleFadeOutTicks()
                );
            }
        } else {
            warned.remove(player.getUniqueId());
        }
    }

    private void clearPortalFlight(Player player) {
        portalFlight.remove(player.getUniqueId());
        removeGrantedFlight(player);
    }

    /**
     * At level 3 only the world's build height limits flight. Other levels compare block Y with
     * base Y, widened to long so the subtraction cannot overflow.
     */
    private boolean withinVerticalRange(Player player, PlayerState state, BaseLocation base) {
        int y = player.getLocation().getBlockY();
        if (state.flightLevel() == 3) {
            return y >= player.getWorld().getMinHeight() && y < player.getWorld().getMaxHeight();
        }
        return Math.abs((long) y - base.y()) <= boundsService.verticalRange(state);
    }

    /**
     * Counts elytra in the storage contents plus the chest slot, capped at 3. Example: two carried
     * and one worn give 3, and five carried also give 3.
     */
    private static int countElytra(Player player) {
        int count = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item != null && item.getType() == Material.ELYTRA) {
                count += item.getAmount();
            }
        }
        ItemStack chest = player.getInventory().getChestplate();
        if (chest != null && chest.getType() == Material.ELYTRA) {
            count += chest.getAmount();
        }
        return Math.min(3, count);
    }

    /**
     * Levels above 3 fall back to plain digits.
     */
    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> Integer.toString(level);
        };
    }
}
