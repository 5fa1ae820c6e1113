/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

/**
 * Runs the callback on the server when its button is pressed, at most options.uses() times.
 */
public record DialogAction(DialogActionCallback callback, ClickCallback.Options options) {
    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }
}
