/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.persistence;

/**
 * The types of value an item's persistent data holds.
 */
public final class PersistentDataType<T> {
    public static final PersistentDataType<Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<int[]> INTEGER_ARRAY = new PersistentDataType<>(int[].class);

    final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }
}
