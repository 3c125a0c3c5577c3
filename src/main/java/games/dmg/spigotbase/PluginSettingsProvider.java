/*
 * Holds the current settings record in a volatile field so any thread calling current sees the
 * record most recently passed to update; null is always rejected.
 */
package games.dmg.spigotbase;

import java.util.Objects;

public final class PluginSettingsProvider {
    private volatile PluginSettings current;

    public PluginSettingsProvider(PluginSettings initial) {
        current = Objects.requireNonNull(initial, "initial");
    }

    public PluginSettings current() {
        return current;
    }

    public void update(PluginSettings updated) {
        current = Objects.requireNonNull(updated, "updated");
    }
}
