/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

/**
 * A text input. Width, label visibility and the length limit are for a client's screen; the stand-in
 * console sends values as typed.
 */
public record DialogInput(String key, Component label, String initial) {
    public static TextBuilder text(String key, Component label) {
        return new TextBuilder(key, label);
    }

    public static final class TextBuilder {
        private final String key;
        private final Component label;
        private String initial = "";

        private TextBuilder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        public TextBuilder width(int width) {
            return this;
        }

        public TextBuilder labelVisible(boolean labelVisible) {
            return this;
        }

        public TextBuilder initial(String initial) {
            this.initial = initial;
            return this;
        }

        public TextBuilder maxLength(int maxLength) {
            return this;
        }

        public DialogInput build() {
            return new DialogInput(key, label, initial);
        }
    }
}
