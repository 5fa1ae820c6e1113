/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.advancement;

public interface AdvancementProgress {
    boolean isDone();

    boolean awardCriteria(String criterion);
}
