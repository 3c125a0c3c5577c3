// Stand-in for the Paper API: plain text of components, numbers and places, and the lines a shown dialog prints.
package paperstandin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody;
import io.papermc.paper.registry.data.dialog.type.ConfirmationType;
import io.papermc.paper.registry.data.dialog.type.DialogListType;
import io.papermc.paper.registry.data.dialog.type.MultiActionType;
import io.papermc.paper.registry.data.dialog.type.NoticeType;
import io.papermc.paper.registry.set.RegistryValueSet;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Location;

public final class Text {
    private Text() { }

    public static String plain(Component component) {
        StringBuilder text = new StringBuilder();
        append(component, text);
        return text.toString();
    }

    private static void append(Component component, StringBuilder text) {
        if (component instanceof TextComponent literal) {
            text.append(literal.content());
        } else if (component instanceof TranslatableComponent translatable) {
            text.append(translatable.key());
        }
        component.children().forEach(child -> append(child, text));
    }

    public static String number(double value) {
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String place(Location location) {
        return location.getWorld().getName() + " " + number(location.getX()) + " " + number(location.getY()) + " "
                + number(location.getZ());
    }

    /**
     * Only plain-message bodies are shown; other bodies and input fields that a client would
     * display are left out.
     */
    public static List<String> dialog(DialogLike dialog, String indent) {
        List<String> lines = new ArrayList<>();
        if (!(dialog instanceof DialogRegistryEntry entry)) {
            lines.add(indent + dialog);
            return lines;
        }
        StringBuilder head = new StringBuilder(indent).append(plain(entry.base().title()));
        for (DialogBody body : entry.base().body()) {
            if (body instanceof PlainMessageDialogBody message) {
                head.append(" | ").append(plain(message.contents()).replace("\n", " | "));
            }
        }
        lines.add(head.toString());
        String inner = indent + "  ";
        switch (entry.type()) {
            case DialogListType list -> {
                if (list.dialogs() instanceof RegistryValueSet<?> set) {
                    set.values().forEach(child -> lines.addAll(dialog((DialogLike) child, inner)));
                }
                button(lines, inner, list.exitAction());
            }
            case MultiActionType multi -> {
                multi.actions().forEach(action -> button(lines, inner, action));
                button(lines, inner, multi.exitAction());
            }
            case ConfirmationType confirmation -> {
                button(lines, inner, confirmation.yesButton());
                button(lines, inner, confirmation.noButton());
            }
            case NoticeType notice -> button(lines, inner, notice.action());
            default -> lines.add(inner + entry.type());
        }
        return lines;
    }

    private static void button(List<String> lines, String indent, ActionButton button) {
        if (button != null) {
            String command = button.action() instanceof DialogAction.StaticAction action
                    && action.value().payload() instanceof ClickEvent.Payload.Text payload ? " -> " + payload.value() : "";
            lines.add(indent + "[" + plain(button.label()) + "]" + command);
        }
    }
}
