/*
 * Runs the warmup-then-teleport flow for /base trips to a player's own base and for visits to
 * another player's base. start and visit check eligibility and cooldowns, then schedule either
 * teleports at once or queues a delayed task in pending. Moving to another block, changing world
 * or quitting cancels that task. teleport finds the world and a safe spot and moves the player,
 * and only then records the trip through the record function the caller passed in, so a failed
 * trip never starts a cooldown.
 */
package games.dmg.spigotbase;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

final class BaseTeleportManager implements Listener {
    private final Plugin plugin;
    private final BaseStateManager stateManager;
    private final TeleportPolicy teleportPolicy;
    private final VisitorPolicy visitorPolicy;
    private final SafeBaseDestination destination;
    private final Clock clock;
    /**
     * Holds one queued warmup task per player UUID. An entry exists only while a warmup is
     * counting down, and that is what blocks a second /base or visit in the meantime.
     */
    private final Map<UUID, BukkitTask> pending = new HashMap<>();

    BaseTeleportManager(
            Plugin plugin,
            BaseStateManager stateManager,
            TeleportPolicy teleportPolicy,
            VisitorPolicy visitorPolicy,
            SafeBaseDestination destination,
            Clock clock
    ) {
        this.plugin = plugin;
        this.stateManager = stateManager;
        this.teleportPolicy = teleportPolicy;
        this.visitorPolicy = visitorPolicy;
        this.destination = destination;
        this.clock = clock;
    }

    /**
     * Checks run in a fixed order so the player sees the first unmet requirement: base level 3, a
     * saved base, no warmup already running, then the cooldown from teleportPolicy at the clock's
     * current instant.
     */
    void start(Player player) {
        PlayerState state = stateManager.player(player.getUniqueId(), player.getName());
        if (state.baseLevel() < 3) {
            player.sendMessage(ChatColor.RED + "Base III is locked. Place blocks inside your base to unlock /base.");
            return;
        }
        if (state.base().isEmpty()) {
            player.sendMessage(ChatColor.RED + "Set your base with /setbase first.");
            return;
        }
        if (pending.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Your teleport is already warming up.");
            return;
        }
        Optional<Duration> cooldown = teleportPolicy.remainingCooldown(state, clock.instant());
        if (cooldown.isPresent()) {
            player.sendMessage(ChatColor.RED + "You can teleport to your base again in "
                    + DurationFormatter.friendly(cooldown.orElseThrow()) + ".");
            return;
        }
        // The record stamps lastBaseTeleport with the time the teleport actually happened, not the
        // time the command was issued.
        schedule(player, state.base().orElseThrow(), "your base", teleportPolicy.warmup(state),
                (current, now) -> current.withLastBaseTeleport(now));
    }

    /**
     * The owner's own eligibility (level 4, visitors enabled, base set) is checked before the
     * visitor's state is even looked up.
     */
    void visit(Player visitor, PlayerState owner) {
        String label = owner.latestName() + "'s base";
        if (owner.baseLevel() < 4 || !owner.visitorsEnabled() || owner.base().isEmpty()) {
            visitor.sendMessage(ChatColor.RED + label + " does not accept visitors.");
            return;
        }
        if (pending.containsKey(visitor.getUniqueId())) {
            visitor.sendMessage(ChatColor.RED + "Your teleport is already warming up.");
            return;
        }
        PlayerState state = stateManager.player(visitor.getUniqueId(), visitor.getName());
        Optional<Duration> cooldown = visitorPolicy.remaining(state, owner.playerId(), clock.instant());
        if (cooldown.isPresent()) {
            visitor.sendMessage(ChatColor.RED + "You can visit " + label + " again in "
                    + DurationFormatter.friendly(cooldown.orElseThrow()) + ".");
            return;
        }
        // Warmup and cooldown length both come from the owner's state. The visitor's cooldown is
        // stored under the owner's id as an expiry instant, e.g. a teleport at time T with a 10
        // minute owner cooldown stores T plus 10 minutes.
        schedule(visitor, owner.base().orElseThrow(), label, teleportPolicy.visitorWarmup(owner),
                (current, now) -> current.withVisitorCooldown(owner.playerId(),
                        now.plus(teleportPolicy.cooldown(owner))));
    }

    /**
     * Cancels silently, without messaging players, and empties pending so no stale entries remain.
     */
    void cancelAll() {
        pending.values().forEach(BukkitTask::cancel);
        pending.clear();
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // && binds tighter than ||, so this returns when there is no destination or the player
        // stays in the same block of the same world. Turning the head or moving within a block
        // keeps the warmup running.
        if (to == null || from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) {
            return;
        }
        cancel(event.getPlayer(), "you moved");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cancel(event.getPlayer(), "you left");
    }

    /**
     * Players with no pending warmup get no message, so every move event for them ends after a map
     * miss.
     */
    private void cancel(Player player, String reason) {
        BukkitTask task = pending.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
            player.sendMessage(ChatColor.RED + "Teleport cancelled because " + reason + ".");
        }
    }

    private void schedule(Player player, BaseLocation base, String label, Duration warmup,
                          BiFunction<PlayerState, Instant, PlayerState> record) {
        // A zero warmup teleports at once and never touches pending, so there is nothing to
        // cancel.
        if (warmup.isZero()) {
            teleport(player, base, label, record);
            return;
        }
        player.sendMessage(ChatColor.YELLOW + "Teleporting to " + label + " in "
                + DurationFormatter.friendly(warmup) + ". Don't move.");
        // The delay converts whole seconds to server ticks at 20 per second and drops any
        // fraction, e.g. a 5.7 second warmup waits 100 ticks.
        pending.put(player.getUniqueId(), plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The task drops its own entry before teleporting so a failed or finished trip doesn't
            // block the next /base.
            pending.remove(player.getUniqueId());
            teleport(player, base, label, record);
        }, warmup.toSeconds() * 20L));
    }

    private void teleport(Player player, BaseLocation base, String label,
                          BiFunction<PlayerState, Instant, PlayerState> record) {
        World world = plugin.getServer().getWorld(base.worldId());
        if (world == null) {
            player.sendMessage(ChatColor.RED + "The world of " + label + " is not loaded.");
            return;
        }
        Optional<Location> location = destination.find(world, base);
        if (location.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No safe spot was found near " + label + ".");
            return;
        }
        // The clock is read and record applied through stateManager.update only after the move,
        // then saved if dirty, so the stored time follows the teleport.
        player.teleport(location.orElseThrow());
        Instant now = clock.instant();
        stateManager.update(player.getUniqueId(), player.getName(), current -> record.apply(current, now));
        stateManager.saveIfDirty();
        player.sendMessage(ChatColor.GREEN + "Teleported to " + label + ".");
    }
}
