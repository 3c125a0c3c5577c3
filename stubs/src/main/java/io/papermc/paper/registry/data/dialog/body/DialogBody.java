// Stand-in for the Paper API: a part of a dialog's body.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public interface DialogBody {
    static PlainMessageDialogBody plainMessage(Component contents, int width) { return new PlainMessageDialogBody(contents, width); }
}
