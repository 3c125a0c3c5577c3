// Stand-in for the Paper API: a logger printing "[NAME] LEVEL: message" lines, with the exception for SEVERE and WARNING.
package paperstandin;

import java.util.function.Consumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class LineLogger extends Logger {
    private final String prefix;
    private final Consumer<String> output;
    public LineLogger(String prefix, Consumer<String> output) { super(prefix, null); this.prefix = prefix; this.output = output; }

    @Override
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        String message = new SimpleFormatter().formatMessage(record);
        Throwable thrown = record.getThrown();
        // Only the exception's own text is printed, with no stack trace as Paper's console shows.
        output.accept("[" + prefix + "] " + record.getLevel().getName() + ": " + message + (thrown == null ? "" : ": " + thrown));
    }
}
