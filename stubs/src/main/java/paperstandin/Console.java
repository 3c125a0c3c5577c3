// Stand-in for the Paper API: the console server: loads the plug-in, then runs one action a line from standard input.
package paperstandin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Console {
    private Console() { }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = StandInServer.start(Path.of(args.length > 0 ? args[0] : "plugins/SpigotBase"));
        server.getServer().drain().forEach(out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.perform(line).forEach(out::println);
        }
        server.perform("stop").forEach(out::println);
    }
}
