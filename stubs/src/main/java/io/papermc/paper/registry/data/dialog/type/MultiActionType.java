// Stand-in for the Paper API: a dialog of several buttons.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record MultiActionType(List<ActionButton> actions, ActionButton exitAction, int columns) implements DialogType {
}
