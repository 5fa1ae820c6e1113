/*
 * Spigot implementation of the creation dialog, built with the BungeeCord chat dialog API. The
 * buttons carry no callbacks. Each one sends a custom click action whose id is one of two
 * namespaced keys, and the SpigotDialogListener registered by registerHandlers receives those
 * clicks together with the same keys and the WaystoneCreation. The keys are therefore created
 * once, in the constructor, and shared by open and the listener.
 */
package com.pelroria.waystones.creation;

import com.pelroria.waystones.Waystones;
import com.pelroria.waystones.listeners.SpigotDialogListener;

import java.util.List;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.dialog.ConfirmationDialog;
import net.md_5.bungee.api.dialog.DialogBase;
import net.md_5.bungee.api.dialog.action.ActionButton;
import net.md_5.bungee.api.dialog.action.CustomClickAction;
import net.md_5.bungee.api.dialog.input.TextInput;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

public final class SpigotDialogAdapter implements WaystoneDialogAdapter {
    private final WaystoneCreation creation;
    private final NamespacedKey chooseIconAction;
    private final NamespacedKey cancelAction;

    public SpigotDialogAdapter(WaystoneCreation creation) {
        this.creation = creation;
        Waystones plugin = creation.getPlugin();
        // The keys are namespaced by the plugin, and toString turns each into the namespace:key
        // string the buttons send.
        chooseIconAction = new NamespacedKey(plugin, "choose_waystone_icon");
        cancelAction = new NamespacedKey(plugin, "cancel_waystone");
    }

    @Override
    public void registerHandlers(Waystones plugin) {
        Bukkit.getPluginManager().registerEvents(
                new SpigotDialogListener(creation, chooseIconAction, cancelAction), plugin);
    }

    @Override
    public void open(Player player) {
        // The field ids reuse the WaystoneCreation constants, matching the Paper adapter's fields.
        TextInput nameInput = new TextInput(
                WaystoneCreation.INPUT_NAME,
                new TextComponent("Waystone Name"))
                .width(300)
                .labelVisible(true)
                .initial("")
                .maxLength(32);

        TextInput descInput = new TextInput(
                WaystoneCreation.INPUT_DESCRIPTION,
                new TextComponent("Waystone Description"))
                .width(300)
                .labelVisible(true)
                .initial("")
                .maxLength(128);

        DialogBase base = new DialogBase(new TextComponent("Create Waystone"))
                .inputs(List.of(nameInput, descInput));

        ActionButton chooseIcon = new ActionButton(
                new TextComponent("Choose icon and create"),
                new CustomClickAction(chooseIconAction.toString()));

        ActionButton cancel = new ActionButton(
                new TextComponent("Cancel"),
                new CustomClickAction(cancelAction.toString()));

        player.showDialog(new ConfirmationDialog(base, chooseIcon, cancel));
    }

    @Override
    public void close(Player player) {
        // Clears the dialog from the player's screen; WaystoneCreation calls this when a pending
        // placement expires before an icon was chosen.
        player.clearDialog();
    }
}
