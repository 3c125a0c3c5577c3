// Stand-in for the Paper API: what a dialog button does.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickEvent;

public interface DialogAction {
    static StaticAction staticAction(ClickEvent<?> value) { return new StaticAction(value); }

    record StaticAction(ClickEvent<?> value) implements DialogAction {
    }
}
