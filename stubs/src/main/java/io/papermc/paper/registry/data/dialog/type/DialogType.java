// Stand-in for the Paper API: the kinds of dialog.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.set.RegistrySet;
import net.kyori.adventure.text.Component;

public interface DialogType {
    static DialogListType dialogList(RegistrySet<Dialog> dialogs, ActionButton exitAction, int columns, int buttonWidth) {
        return new DialogListType(dialogs, exitAction, columns, buttonWidth);
    }

    static MultiActionType multiAction(List<ActionButton> actions, ActionButton exitAction, int columns) {
        return new MultiActionType(List.copyOf(actions), exitAction, columns);
    }

    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new ConfirmationType(yesButton, noButton);
    }

    static NoticeType notice() { return notice(ActionButton.builder(Component.text("OK")).build()); }
    static NoticeType notice(ActionButton action) { return new NoticeType(action); }
}
