// Stand-in for the Paper API: a dialog, keeping the base and type it is built from.
package io.papermc.paper.dialog;

import java.util.function.Consumer;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import net.kyori.adventure.dialog.DialogLike;

public interface Dialog extends DialogLike {
    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        Built dialog = new Built();
        // Here empty() gives the returned dialog itself, not a fresh builder as in Paper.
        value.accept(() -> dialog);
        return dialog;
    }

    final class Built implements Dialog, DialogRegistryEntry, DialogRegistryEntry.Builder {
        private DialogBase base;
        private DialogType type;

        @Override public DialogBase base() { return base; }
        @Override public DialogType type() { return type; }
        @Override public Built base(DialogBase base) { this.base = base; return this; }
        @Override public Built type(DialogType type) { this.type = type; return this; }
    }
}
