/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Delays and periods are in server ticks.
 */
public interface BukkitScheduler {
    void runTask(JavaPlugin plugin, Runnable task);

    void runTaskLater(JavaPlugin plugin, Runnable task, long delay);

    void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period);

    void runTaskAsynchronously(JavaPlugin plugin, Runnable task);
}
