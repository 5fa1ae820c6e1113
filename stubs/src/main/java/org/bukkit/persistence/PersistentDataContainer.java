/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package org.bukkit.persistence;

import java.util.HashMap;

import org.bukkit.NamespacedKey;

/**
 * Values are stored and handed out as copies, as a server keeps them serialized.
 */
public final class PersistentDataContainer implements Cloneable {
    private HashMap<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, copy(value));
    }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object value = values.get(key);
        return type.type.isInstance(value) ? type.type.cast(copy(value)) : null;
    }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return type.type.isInstance(values.get(key));
    }

    private static Object copy(Object value) {
        return value instanceof int[] array ? array.clone() : value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PersistentDataContainer clone() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values = (HashMap<NamespacedKey, Object>) values.clone();
        return copy;
    }
}
