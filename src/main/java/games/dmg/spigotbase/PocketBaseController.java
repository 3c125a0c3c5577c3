/*
 * Links a player's portal frame in the normal world to their Pocket Base and moves players through
 * it in both directions. A main-hand right click on a frame block finds the whole frame and checks
 * the player's Pocket Base level and base. If both pass, it saves the frame as that player's
 * active portal; breaking any block of a saved frame clears it again. Each call of run scans the
 * online players. Those standing inside an active portal go to its owner's pocket arrival point,
 * and those inside a pocket world's intact return portal go back to the owner's base. insidePortal
 * carries over between calls, so a player standing still in a portal is moved only on the call
 * where they enter it.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

final class PocketBaseController implements Listener, Runnable {
    private final Server server;
    private final BaseStateManager stateManager;
    private final BaseBoundsService boundsService;
    private final PocketBaseManager pocketBases;
    private final PluginSettingsProvider settings;
    private final Logger logger;
    private final BaseFlightController flightController;
    private final SafeBaseDestination safeDestination = new SafeBaseDestination();
    /**
     * Players found inside a portal interior on the previous run call. A player is teleported only
     * when absent from this set, so standing in a portal does not trigger a teleport on every
     * call. run replaces the set rather than changing it.
     */
    private Set<UUID> insidePortal = new HashSet<>();

    PocketBaseController(
        Server server,
        BaseStateManager stateManager,
        BaseBoundsService boundsService,
        PocketBaseManager pocketBases,
        PluginSettingsProvider settings,
        Logger logger,
        BaseFlightController flightController
    ) {
        this.server = server;
        this.stateManager = stateManager;
        this.boundsService = boundsService;
        this.pocketBases = pocketBases;
        this.settings = settings;
        this.logger = logger;
        this.flightController = flightController;
    }

    /**
     * A world counts as a pocket world exactly when the pocket manager maps some owner to it.
     */
    boolean isPocketWorld(UUID worldId) {
        return pocketBases.ownerForPocketWorld(worldId).isPresent();
    }

    /**
     * Clears the owner's active portal and tells them why if they are online. Nothing happens when
     * no portal is active.
     */
    void deactivateForRelocation(UUID owner) {
        deactivate(owner, "Your Pocket Base portal was deactivated because your base moved.");
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block clicked = event.getClickedBlock();
        // The frame material is read from the current settings on each click, so a settings update
        // applies without a restart.
        Material frame = Material.matchMaterial(settings.current().pocketBasePortalFrameMaterial());
        // Only a main-hand right click on a block of the frame material goes on. The hand check
        // keeps the off-hand event for the same click from being handled a second time.
        if (
            event.getAction() != Action.RIGHT_CLICK_BLOCK ||
                event.getHand() != EquipmentSlot.HAND ||
                clicked == null ||
                clicked.getType() != frame
        ) {
            return;
        }
        World world = clicked.getWorld();
        // findFrame starts from the clicked block and uses two tests: frame blocks must be of the
        // frame material, and interior blocks must be passable and not liquid. A frame filled with
        // water or lava therefore finds no portal.
        Optional<PocketPortalLocation> found = PocketPortalGeometry.findFrame(
            new BlockPosition(clicked.getX(), clicked.getY(), clicked.getZ()),
            world.getUID(),
            world.getName(),
            position -> block(world, position).getType() == frame,
            position -> block(world, position).isPassable() && !block(world, position).isLiquid()
        );
        if (found.isEmpty()) {
            return;
        }
        Player player = event.getPlayer();
        PocketPortalLocation portal = found.orElseThrow();
        PlayerState owner = stateManager.player(player.getUniqueId(), player.getName());
        // The checks run in order: Pocket Base level at least 1, then a set base, then a frame
        // inside the base. Each failure sends one red message and stops the handler.
        if (pocketBases.state(player.getUniqueId()).level() < 1) {
            player.sendMessage(ChatColor.RED + "Pocket Base I is still locked.");
            return;
        }
        if (owner.base().isEmpty()) {
            player.sendMessage(ChatColor.RED + "Set your base before activating a Pocket Base portal.");
            return;
        }
        // The area is taken only after the base is known to exist.
        BaseArea area = boundsService.area(owner);
        // Every frame block, not just the clicked one, must pass the area's world, radius and
        // vertical-range test.
        if (
            !PocketPortalGeometry.frameBlocks(portal).stream().allMatch(position ->
                area.contains(portal.worldId(), position.x(), position.y(), position.z())
            )
        ) {
            player.sendMessage(ChatColor.RED + "The portal frame must lie inside your base.");
            return;
        }
        // A failed save, whether an IOException or an unchecked exception, is logged and reported
        // to the player, and the success message is skipped.
        try {
            pocketBases.setActivePortal(player.getUniqueId(), portal);
        } catch (IOException | RuntimeException exception) {
            logger.log(Level.SEVERE, "Could not save the Pocket Base portal", exception);
            player.sendMessage(ChatColor.RED + "The Pocket Base portal could not be saved.");
            return;
        }
        player.sendMessage(ChatColor.GREEN + "Pocket Base portal activated.");
    }

    /**
     * ignoreCancelled skips breaks that another listener has already cancelled, so a protected
     * frame keeps its portal active.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Loops over a copy of the states, so calling deactivate inside the loop never walks the
        // manager's live collection.
        for (PocketBaseState state : List.copyOf(pocketBases.states().values())) {
            Optional<PocketPortalLocation> portal = state.activePortal();
            // The world must match before positions are compared, because the same coordinates
            // could be a frame in another world. One break can deactivate several owners' portals
            // if their frames share the block.
            if (
                portal.isPresent() &&
                    portal.orElseThrow().worldId().equals(block.getWorld().getUID()) &&
                    PocketPortalGeometry.isFrame(portal.orElseThrow(), position)
            ) {
                deactivate(state.ownerId(), "Your Pocket Base portal was deactivated because its frame was broken.");
            }
        }
    }

    @Override
    public void run() {
        Set<UUID> inside = new HashSet<>();
        // Takes a snapshot of the online players before anyone is teleported.
        for (Player player : List.copyOf(server.getOnlinePlayers())) {
            Location location = player.getLocation();
            UUID worldId = location.getWorld().getUID();
            BlockPosition position =
                new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            // pocketOwner is present when the player stands in some owner's pocket world. In that
            // case only that owner's return portal counts; otherwise any active portal in the
            // player's world does.
            Optional<UUID> pocketOwner = pocketBases.ownerForPocketWorld(worldId);
            Optional<UUID> portalOwner = portalOwner(worldId, position, pocketOwner);
            if (portalOwner.isEmpty()) {
                continue;
            }
            inside.add(player.getUniqueId());
            // A player still inside since the last call stays recorded but is not moved again.
            if (insidePortal.contains(player.getUniqueId())) {
                continue;
            }
            UUID owner = portalOwner.orElseThrow();
            // In a pocket world the portal leads to the owner's base. Elsewhere it leads to the
            // owner's pocket arrival point and grants pocket portal flight tied to that owner. The
            // player who enters need not be the owner.
            if (pocketOwner.isPresent()) {
                player.teleport(baseOf(owner));
            } else {
                player.teleport(pocketBases.arrival(owner));
                flightController.grantPocketPortalFlight(player, owner);
            }
        }
        // Players no longer inside any portal drop out here, so walking back in later teleports
        // them again.
        insidePortal = inside;
    }

    /**
     * Finds whose portal contains the position. In a pocket world, the owner's return portal
     * counts only while returnPortalIsIntact is true. Elsewhere the first state whose active
     * portal is in this world and has the position in its interior wins.
     */
    private Optional<UUID> portalOwner(
        UUID worldId,
        BlockPosition position,
        Optional<UUID> pocketOwner
    ) {
        if (pocketOwner.isPresent()) {
            return pocketOwner.filter(owner ->
                PocketPortalGeometry.isInterior(pocketBases.returnPortal(owner), position) &&
                    pocketBases.returnPortalIsIntact(owner)
            );
        }
        return pocketBases.states().values().stream()
            .filter(state -> state.activePortal().filter(portal ->
                portal.worldId().equals(worldId) && PocketPortalGeometry.isInterior(portal, position)
            ).isPresent())
            .map(PocketBaseState::ownerId)
            .findFirst();
    }

    /**
     * Resolves the owner's base to a safe spot. It falls back to the spawn of the first loaded
     * world when the owner is unknown, has no base or has a base world that is not loaded, and
     * when no safe spot is found.
     */
    private Location baseOf(UUID owner) {
        Optional<BaseLocation> base = Optional.ofNullable(stateManager.knownPlayers().get(owner))
            .flatMap(PlayerState::base);
        World world = base.map(place -> server.getWorld(place.worldId())).orElse(null);
        if (world == null) {
            return server.getWorlds().get(0).getSpawnLocation();
        }
        return safeDestination.find(world, base.orElseThrow())
            .orElseGet(() -> server.getWorlds().get(0).getSpawnLocation());
    }

    /**
     * Clears the portal first and messages the owner afterwards. If the save fails, the error is
     * logged and reported in place of the yellow reason, and the owner still sees a red message
     * when online.
     */
    private void deactivate(UUID owner, String message) {
        if (pocketBases.state(owner).activePortal().isEmpty()) {
            return;
        }
        Player player = server.getPlayer(owner);
        try {
            pocketBases.clearActivePortal(owner);
        } catch (IOException | RuntimeException exception) {
            logger.log(Level.SEVERE, "Could not save the Pocket Base portal", exception);
            if (player != null) {
                player.sendMessage(ChatColor.RED + "The Pocket Base portal could not be saved.");
            }
            return;
        }
        if (player != null) {
            player.sendMessage(ChatColor.YELLOW + message);
        }
    }

    /**
     * Looks up the live block at a position in the given world.
     */
    private static Block block(World world, BlockPosition position) {
        return world.getBlockAt(position.x(), position.y(), position.z());
    }
}
