/*
 * Draws a per-player overlay of red dust above blocks that SpawnableBlockPolicy accepts as
 * candidates, but only inside the player's base area and within a 16-block circle around the block
 * under their feet. Each run visits the online players, drops players who fail the eligibility
 * checks, and then runs one scan step and one render step for each of the others. A ScanState is
 * kept for each player across runs, keyed by UUID. It holds a rotating cursor over the scan box,
 * the set of positions currently found spawnable, and a queue of positions waiting to be drawn. A
 * scan step examines a fixed number of positions from the cursor onward, and a render step drains
 * a fixed number of queued positions. The whole box is therefore covered gradually over several
 * runs.
 */
package games.dmg.spigotbase;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

final class SpawnableOverlayController implements Runnable {
    static final int HORIZONTAL_RADIUS = 16;
    static final int VERTICAL_RADIUS = 8;
    /**
     * Number of box positions examined per player per run. The full box of 18,513 positions needs
     * 10 runs to cover, because 18,513 / 2,048 is just over 9.
     */
    static final int WORK_BUDGET = 2_048;
    /**
     * Limits how many queue entries are polled per run, not how many particles are shown. Stale
     * entries still use up a slot even though they draw nothing.
     */
    static final int PARTICLE_BUDGET = 128;

    /**
     * Once the queue reaches this size, newly found candidates are still added to the spawnable
     * set but are not queued. They can be queued on a later pass of the cursor.
     */
    private static final int PENDING_BUDGET = 512;
    private static final int WIDTH = HORIZONTAL_RADIUS * 2 + 1;
    private static final int HEIGHT = VERTICAL_RADIUS * 2 + 1;
    /**
     * 33 × 33 × 17 = 18,513 positions in the square box. The cursor index ranges over 0 to 18,512.
     */
    private static final int TOTAL_POSITIONS = WIDTH * WIDTH * HEIGHT;
    private static final Particle.DustOptions RED_DUST =
            new Particle.DustOptions(Color.RED, 1.0F);

    private final Server server;
    private final BaseStateManager stateManager;
    private final BaseBoundsService boundsService;
    private final PluginSettingsProvider settings;
    /**
     * Only the server thread that runs this task reads and writes this map, so it is a plain
     * HashMap.
     */
    private final Map<UUID, ScanState> scans = new HashMap<>();

    SpawnableOverlayController(Server server, BaseStateManager stateManager,
                               BaseBoundsService boundsService, PluginSettingsProvider settings) {
        this.server = server;
        this.stateManager = stateManager;
        this.boundsService = boundsService;
        this.settings = settings;
    }

    @Override
    public void run() {
        // Collects the players who are still eligible on this run. Any scan not listed here after
        // the loop is discarded.
        var active = new HashSet<UUID>();
        for (Player player : server.getOnlinePlayers()) {
            PlayerState state = stateManager.player(player.getUniqueId(), player.getName());
            if (!eligible(player, state)) {
                // Discarding the state means that a player who becomes eligible again starts a
                // fresh scan from cursor 0.
                scans.remove(player.getUniqueId());
                continue;
            }
            active.add(player.getUniqueId());
            updateAndRender(player, state);
        }
        // Removes the scans of players who are no longer online, since the loop above only visits
        // players who are.
        scans.keySet().removeIf(playerId -> !active.contains(playerId));
    }

    /**
     * A player is eligible only if all of these hold: the overlay is toggled on, enough blocks
     * have been placed to reach the configured unlock count, a base exists, and the player stands
     * in the base's world.
     */
    private boolean eligible(Player player, PlayerState state) {
        return state.spawnableOverlayEnabled()
                && state.totalBlocksPlaced()
                        >= settings.current().spawnableOverlayUnlockPlacements()
                && state.base().isPresent()
                && player.getWorld().getUID()
                        .equals(state.base().orElseThrow().worldId());
    }

    private void updateAndRender(Player player, PlayerState state) {
        var location = player.getLocation();
        // orElseThrow cannot fail here, because eligible() has already required a base.
        var base = state.base().orElseThrow();
        int centerX = location.getBlockX();
        // The box is centred one block below the player's feet. That is the block they stand on,
        // so its own row is scanned as well.
        int centerY = location.getBlockY() - 1;
        int centerZ = location.getBlockZ();
        var origin = new ScanOrigin(player.getWorld().getUID(), centerX, centerY, centerZ,
                base.x(), base.y(), base.z(), boundsService.radius(state));
        var scan = scans.get(player.getUniqueId());
        // A new scan replaces the old one when the player moves more than 4 blocks on any axis or
        // the base changes. Small moves keep the old cursor and results, so markers there remain
        // while the new area is being covered.
        if (scan == null || !scan.origin.near(origin)) {
            scan = new ScanState(origin);
            scans.put(player.getUniqueId(), scan);
        }

        scan(player.getWorld(), boundsService.area(state), scan);
        render(player, scan);
    }

    private static void scan(World world, BaseArea base, ScanState scan) {
        // With the current constants this gives 2,048. The min stops a budget larger than the box
        // from visiting the same position twice in one run.
        int work = Math.min(WORK_BUDGET, TOTAL_POSITIONS);
        int minimumWorldY = world.getMinHeight();
        int maximumWorldY = world.getMaxHeight();
        UUID worldId = world.getUID();

        for (int offset = 0; offset < work; offset++) {
            // The cursor walks the scan box column by column: y varies fastest, then z, then x.
            int index = (scan.cursor + offset) % TOTAL_POSITIONS;
            int verticalIndex = index % HEIGHT;
            int horizontalIndex = index / HEIGHT;
            int zIndex = horizontalIndex % WIDTH;
            int xIndex = horizontalIndex / WIDTH;
            int x = scan.origin.centerX + xIndex - HORIZONTAL_RADIUS;
            int y = scan.origin.centerY + verticalIndex - VERTICAL_RADIUS;
            int z = scan.origin.centerZ + zIndex - HORIZONTAL_RADIUS;
            var position = new BlockPosition(x, y, z);

            // The old result is cleared before the position is tested again. A block that is no
            // longer a candidate, or that now lies outside the base, loses its marker, and its
            // queued entry will be skipped during rendering.
            scan.spawnable.remove(position);
            int deltaX = x - scan.origin.centerX;
            int deltaZ = z - scan.origin.centerZ;
            // Positions are limited to a circle, so the square's corners are skipped. For example,
            // offsets (12, 12) give 288, which is above 256. The world's maximum height is
            // exclusive, and positions outside the base area are skipped as well.
            if (deltaX * deltaX + deltaZ * deltaZ > HORIZONTAL_RADIUS * HORIZONTAL_RADIUS
                    || y < minimumWorldY
                    || y >= maximumWorldY
                    || !base.contains(worldId, x, y, z)) {
                continue;
            }

            Block surface = world.getBlockAt(x, y, z);
            if (SpawnableBlockPolicy.isCandidate(surface)) {
                scan.spawnable.add(position);
                // The same position can be queued again on a later pass if an earlier entry for it
                // has not been drawn yet.
                if (scan.pending.size() < PENDING_BUDGET) {
                    scan.pending.addLast(position);
                }
            }
        }
        // The cursor moves forward by exactly the work done, modulo the box size. The next run
        // therefore continues where this one stopped.
        scan.cursor = (scan.cursor + work) % TOTAL_POSITIONS;
    }

    /**
     * Takes entries from the front of the queue. Each position is drawn once per queuing, with a
     * single dust particle.
     */
    private static void render(Player player, ScanState scan) {
        for (int attempted = 0; attempted < PARTICLE_BUDGET; attempted++) {
            var position = scan.pending.pollFirst();
            if (position == null) {
                return;
            }
            // Entries removed from the spawnable set since they were queued are discarded without
            // being drawn.
            if (scan.spawnable.contains(position)) {
                player.spawnParticle(
                        Particle.DUST,
                        new Location(player.getWorld(), position.x + 0.5D,
                                position.y + 1.05D, position.z + 0.5D),
                        1,
                        RED_DUST);
            }
        }
    }

    private record BlockPosition(int x, int y, int z) {
    }

    private record ScanOrigin(UUID worldId, int centerX, int centerY, int centerZ, int baseX,
                              int baseY, int baseZ, int baseRadius) {
        /**
         * The player's centre may drift up to 4 blocks on each axis. The world, base coordinates
         * and base radius must match exactly, so any change to the base forces a rescan.
         */
        boolean near(ScanOrigin other) {
            return worldId.equals(other.worldId)
                    && Math.abs(centerX - other.centerX) <= 4
                    && Math.abs(centerY - other.centerY) <= 4
                    && Math.abs(centerZ - other.centerZ) <= 4
                    && baseX == other.baseX
                    && baseY == other.baseY
                    && baseZ == other.baseZ
                    && baseRadius == other.baseRadius;
        }
    }

    private static final class ScanState {
        private final ScanOrigin origin;
        /**
         * Positions whose most recent check passed. This set decides whether a queued entry is
         * drawn.
         */
        private final Set<BlockPosition> spawnable = new HashSet<>();
        /**
         * First-in, first-out queue filled by scan and drained by render, holding at most
         * PENDING_BUDGET entries.
         */
        private final ArrayDeque<BlockPosition> pending = new ArrayDeque<>();
        /**
         * Index of the next box position to examine. It always lies in the range 0 to
         * TOTAL_POSITIONS - 1.
         */
        private int cursor;

        private ScanState(ScanOrigin origin) {
            this.origin = origin;
        }
    }
}
