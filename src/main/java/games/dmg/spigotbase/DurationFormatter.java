/*
 * Formats a duration as hours, minutes and seconds for chat, rounding any fraction of a second up.
 */
package games.dmg.spigotbase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

final class DurationFormatter {
    private DurationFormatter() {
    }

    static String friendly(Duration duration) {
        // Rounding up means 59.2 seconds shows as "1m" and 3661 seconds as "1h 1m 1s"; zero or
        // negative durations show "instant".
        long seconds = duration.getSeconds() + (duration.getNano() > 0 ? 1 : 0);
        if (seconds <= 0) {
            return "instant";
        }
        List<String> parts = new ArrayList<>();
        if (seconds >= 3600) {
            parts.add(seconds / 3600 + "h");
        }
        if (seconds % 3600 >= 60) {
            parts.add(seconds % 3600 / 60 + "m");
        }
        if (seconds % 60 > 0) {
            parts.add(seconds % 60 + "s");
        }
        return String.join(" ", parts);
    }
}
