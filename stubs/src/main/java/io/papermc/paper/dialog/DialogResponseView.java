/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.dialog;

/**
 * The values a player sent with a dialog button, by input key.
 */
public interface DialogResponseView {
    String getText(String key);
}
