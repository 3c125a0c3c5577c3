/*
 * Lists the pocket world types and maps each to its lower-case command word; fromCommand matches
 * case-insensitively and returns empty for unknown input.
 */
package games.dmg.spigotbase;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

enum PocketBaseWorldType {
    VOID,
    NETHER,
    OVERWORLD;

    String commandName() {
        return name().toLowerCase(Locale.ROOT);
    }

    static Optional<PocketBaseWorldType> fromCommand(String name) {
        return Arrays.stream(values())
                .filter(type -> type.commandName().equalsIgnoreCase(name))
                .findFirst();
    }
}
