/* Stand-in server (Paper/Spigot cannot be had here): a dialog on a player's screen, Paper's or Spigot's. */
package standin;

import com.google.gson.JsonObject;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.action.DialogAction;

import java.io.PrintStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickCallback;
import net.md_5.bungee.api.dialog.ConfirmationDialog;
import net.md_5.bungee.api.dialog.action.CustomClickAction;
import net.md_5.bungee.api.dialog.input.TextInput;

import org.bukkit.NamespacedKey;
import org.bukkit.event.player.PlayerCustomClickEvent;

record ShownDialog(String title, List<Input> inputs, List<Button> buttons) {
    record Input(String key, String label, String initial) {
    }

    /**
     * Pressing hands the button every input's value by key.
     */
    record Button(String label, Consumer<Map<String, String>> press) {
    }

    /**
     * How often each Paper action has run, against the uses its options allow.
     */
    private static final Map<DialogAction, Integer> USES = Collections.synchronizedMap(new IdentityHashMap<>());

    static ShownDialog of(Dialog dialog, StandinPlayer player) {
        List<Input> inputs = dialog.base().inputs().stream()
                .map(input -> new Input(input.key(), plain(input.label()), input.initial()))
                .toList();
        List<Button> buttons = Stream.of(dialog.type().yes(), dialog.type().no())
                .map(button -> new Button(plain(button.label()), values -> run(button, values, player)))
                .toList();
        return new ShownDialog(plain(dialog.base().title()), inputs, buttons);
    }

    private static void run(ActionButton button, Map<String, String> values, StandinPlayer player) {
        DialogAction action = button.action();
        if (action == null) {
            return;
        }
        int allowed = action.options().uses();
        if (USES.merge(action, 1, Integer::sum) <= allowed || allowed == ClickCallback.UNLIMITED_USES) {
            action.callback().accept(values::get, player);
        }
    }

    private static String plain(Component component) {
        return component instanceof TextComponent text ? text.content() : String.valueOf(component);
    }

    /**
     * A custom click action reaches the server as a PlayerCustomClickEvent with all input values.
     */
    static ShownDialog of(net.md_5.bungee.api.dialog.Dialog dialog, StandinPlayer player, Events events) {
        // Boolean, number range and single option inputs are dropped here, so only text inputs are
        // shown, though Spigot dialogs can hold all four kinds.
        List<Input> inputs = dialog.getBase().inputs().stream()
                .filter(TextInput.class::isInstance)
                .map(TextInput.class::cast)
                .map(input -> new Input(input.key(), input.label().toPlainText(),
                        input.initial() == null ? "" : input.initial()))
                .toList();
        // A Spigot dialog of any other type, such as a notice or multi-action dialog, gets no
        // buttons here, though on Spigot those dialogs have buttons too.
        List<net.md_5.bungee.api.dialog.action.ActionButton> shown = dialog instanceof ConfirmationDialog confirmation
                ? List.of(confirmation.yes(), confirmation.no()) : List.of();
        List<Button> buttons = shown.stream().map(button -> new Button(button.label().toPlainText(), values -> {
            if (button.action() instanceof CustomClickAction click) {
                JsonObject data = new JsonObject();
                values.forEach(data::addProperty);
                events.call(new PlayerCustomClickEvent(player, NamespacedKey.fromString(click.id()), data));
            }
        })).toList();
        return new ShownDialog(dialog.getBase().title().toPlainText(), inputs, buttons);
    }

    void print(PrintStream out, String player) {
        out.println("[" + player + " sees dialog \"" + title + "\"]");
        inputs.forEach(input -> out.println("  input " + input.key() + " \"" + input.label() + "\""));
        for (int number = 1; number <= buttons.size(); number++) {
            out.println("  button " + number + " \"" + buttons.get(number - 1).label() + "\"");
        }
    }
}
