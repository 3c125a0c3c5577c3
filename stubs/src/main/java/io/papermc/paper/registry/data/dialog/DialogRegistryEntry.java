// Stand-in for the Paper API: what a dialog is built from.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {
    DialogBase base();
    DialogType type();

    interface Builder {
        Builder base(DialogBase base);

        Builder type(DialogType type);
    }
}
