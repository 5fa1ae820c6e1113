/* Stand-in for the Paper/Spigot server API, which cannot be had here: only what is called. */
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

public record Dialog(DialogBase base, DialogType type) implements DialogLike {
    public static Dialog create(Consumer<Builder> factory) {
        Builder builder = new Builder();
        factory.accept(builder);
        return new Dialog(builder.base, builder.type);
    }

    public static final class Builder {
        private DialogBase base;
        private DialogType type;

        /**
         * Returns the same builder and resets nothing; in Paper, empty() starts a new empty
         * builder.
         */
        public Builder empty() {
            return this;
        }

        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }
    }
}
