// Stand-in for the Paper API: a dialog's title and body.
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import net.kyori.adventure.text.Component;

/**
 * Unlike Paper's DialogBase, this one has no inputs list.
 */
public record DialogBase(Component title, Component externalTitle, boolean canCloseWithEscape, boolean pause,
                         DialogAfterAction afterAction, List<DialogBody> body) {
    public static Builder builder(Component title) { return new Builder(title); }

    public enum DialogAfterAction {
        CLOSE, NONE, WAIT_FOR_RESPONSE
    }

    public static final class Builder {
        private final Component title;
        private Component externalTitle;
        private boolean canCloseWithEscape = true;
        private boolean pause = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;
        private List<DialogBody> body = List.of();

        private Builder(Component title) { this.title = title; }
        public Builder externalTitle(Component externalTitle) { this.externalTitle = externalTitle; return this; }
        public Builder canCloseWithEscape(boolean canCloseWithEscape) { this.canCloseWithEscape = canCloseWithEscape; return this; }
        public Builder pause(boolean pause) { this.pause = pause; return this; }
        public Builder afterAction(DialogAfterAction afterAction) { this.afterAction = afterAction; return this; }
        public Builder body(List<? extends DialogBody> body) { this.body = List.copyOf(body); return this; }
        public DialogBase build() { return new DialogBase(title, externalTitle, canCloseWithEscape, pause, afterAction, body); }
    }
}
