// Stand-in for the Paper API: runs tasks by server tick; tick() advances one tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;
    public BukkitScheduler(Server server) { this.server = server; }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0L); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1L, period)); }
    public void cancelTasks(Plugin plugin) { tasks.stream().filter(task -> task.owner == plugin).forEach(Task::cancel); }

    private BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        if (!plugin.isEnabled()) {
            // The refusal is an IllegalStateException here, whereas Bukkit throws
            // IllegalPluginAccessException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, body, period);
        task.nextRun = currentTick + Math.max(1L, delay);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> !task.cancelled && task.nextRun <= currentTick)
                .sorted(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id)).toList();
        for (Task task : due) {
            if (!task.cancelled) {
                task.nextRun = currentTick + task.period;
                task.cancelled = task.period == 0;
                try {
                    task.body.run();
                } catch (RuntimeException exception) {
                    server.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.owner + " generated an exception", exception);
                }
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(int id, Plugin owner, Runnable body, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.period = period;
        }

        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }
}
