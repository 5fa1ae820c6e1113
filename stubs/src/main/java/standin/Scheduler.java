/* Stand-in server (Paper/Spigot cannot be had here): time moves only by the console's tick command. */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Scheduling returns no BukkitTask, unlike Bukkit, so one task cannot be cancelled alone, only all
 * of a plugin's tasks through cancel.
 */
final class Scheduler implements BukkitScheduler {
    private record Task(JavaPlugin plugin, Runnable action, long due, long period, long order) {
    }

    private final Logger logger;
    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong(Task::due).thenComparingLong(Task::order));
    private long now;
    private long order;

    Scheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void runTask(JavaPlugin plugin, Runnable task) {
        add(plugin, task, 1, 0);
    }

    @Override
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        add(plugin, task, delay, 0);
    }

    @Override
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        add(plugin, task, delay, period);
    }

    @Override
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        // Each call starts its own daemon thread, where Bukkit runs async tasks on a shared pool.
        Thread thread = new Thread(() -> run(plugin, task), plugin.getName() + " async task");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A delay below one tick still waits for the next tick, as on a server.
     */
    private synchronized void add(JavaPlugin plugin, Runnable task, long delay, long period) {
        queue.add(new Task(plugin, task, now + Math.max(1, delay), period, order++));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                now++;
                while (!queue.isEmpty() && queue.peek().due() <= now) {
                    Task task = queue.poll();
                    due.add(task);
                    if (task.period() > 0) {
                        queue.add(new Task(task.plugin(), task.action(), now + task.period(), task.period(), order++));
                    }
                }
            }
            due.forEach(task -> run(task.plugin(), task.action()));
        }
    }

    synchronized void cancel(JavaPlugin plugin) {
        queue.removeIf(task -> task.plugin() == plugin);
    }

    private void run(JavaPlugin plugin, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException | LinkageError ex) {
            logger.log(Level.WARNING, "A task of " + plugin.getName() + " threw an exception", ex);
        }
    }
}
