/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.block;

/**
 * A snapshot of a block; update puts it back.
 */
public interface BlockState {
    boolean update(boolean force, boolean applyPhysics);
}
