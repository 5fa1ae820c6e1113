/*
 * Server-specific creation dialog. registerHandlers does nothing by default for adapters that need
 * no listener.
 */
package com.pelroria.waystones.creation;

import com.pelroria.waystones.Waystones;

import org.bukkit.entity.Player;

public interface WaystoneDialogAdapter {
    void open(Player player);

    void close(Player player);

    default void registerHandlers(Waystones plugin) {
    }
}
