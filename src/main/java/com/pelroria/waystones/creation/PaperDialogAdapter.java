/*
 * Paper implementation of the creation dialog. open shows a confirmation dialog with a name field
 * and a description field, and its two buttons hand the result back to the shared
 * WaystoneCreation. The field keys are the WaystoneCreation constants, so the values read back in
 * the click callback match the fields built here. close dismisses whatever dialog the player has
 * open.
 */
package com.pelroria.waystones.creation;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;

public final class PaperDialogAdapter implements WaystoneDialogAdapter {
    private final WaystoneCreation creation;

    public PaperDialogAdapter(WaystoneCreation creation) {
        this.creation = creation;
    }

    @Override
    public void open(Player player) {
        // The callback reads both fields by key and passes them untrimmed, because
        // WaystoneCreation trims them and checks the 1-32 and 0-128 limits itself. Setting uses(1)
        // lets the callback fire only once per dialog shown, so a repeated click cannot submit
        // twice.
        ActionButton chooseIcon = ActionButton.builder(Component.text("Choose icon and create"))
                .action(DialogAction.customClick((view, audience) -> {
                    // Only players can complete a placement, so clicks from any other audience are
                    // ignored.
                    if (audience instanceof Player submittingPlayer) {
                        creation.chooseIcon(submittingPlayer,
                                view.getText(WaystoneCreation.INPUT_NAME),
                                view.getText(WaystoneCreation.INPUT_DESCRIPTION));
                    }
                }, ClickCallback.Options.builder().uses(1).build()))
                .build();

        // Like the first button, this callback is limited to one use. It hands the player to
        // WaystoneCreation.cancel, which drops their pending placement.
        ActionButton cancel = ActionButton.builder(Component.text("Cancel"))
                .action(DialogAction.customClick((view, audience) -> {
                    if (audience instanceof Player cancellingPlayer) {
                        creation.cancel(cancellingPlayer);
                    }
                }, ClickCallback.Options.builder().uses(1).build()))
                .build();

        // Field widths and limits match the Spigot adapter: 32 characters for the name and 128 for
        // the description, both starting empty.
        Dialog dialog = Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(Component.text("Create Waystone"))
                        .inputs(List.of(
                                DialogInput.text(
                                                WaystoneCreation.INPUT_NAME,
                                                Component.text("Waystone Name"))
                                        .width(300)
                                        .labelVisible(true)
                                        .initial("")
                                        .maxLength(32)
                                        .build(),
                                DialogInput.text(
                                                WaystoneCreation.INPUT_DESCRIPTION,
                                                Component.text("Waystone Description"))
                                        .width(300)
                                        .labelVisible(true)
                                        .initial("")
                                        .maxLength(128)
                                        .build()))
                        .build())
                .type(DialogType.confirmation(chooseIcon, cancel)));
        player.showDialog(dialog);
    }

    @Override
    public void close(Player player) {
        player.closeDialog();
    }
}
