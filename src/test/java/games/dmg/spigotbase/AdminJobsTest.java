/*
 * Drives /baseadmin end to end through a server started in a temporary folder, with Alex as
 * operator and Bob as an ordinary player. Each test checks the chat and title lines the players
 * receive. Where relevant it also checks what ends up in state.yml or config.yml. The run helper
 * sends bare arguments as Alex's /baseadmin command and passes actions that start with a player
 * name through unchanged. It keeps only player output and error lines.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperstandin.StandInServer;

final class AdminJobsTest {
    @TempDir
    Path dir;

    private StandInServer server;

    @Test
    void everySubcommandIsRefusedWithoutThePermission() {
        start();
        // Each of the seven subcommands gives exactly one refusal line for Bob, so the output must
        // be seven copies of the same message.
        assertEquals(Collections.nCopies(7, "[Bob] chat: You do not have permission to administer Spigot Base."),
                List.of("status Alex", "setlevel Alex base 4", "setprogress Alex stone 1", "setsetting Alex spawnable enable",
                        "clearcooldown Alex", "reset Alex all confirm", "config initial-radius 3").stream()
                        .flatMap(arguments -> server.perform("Bob /baseadmin " + arguments).stream()).toList());
    }

    @Test
    void levelsProgressSettingsCooldownsAndResetsChangeThePlayer() throws IOException {
        start();
        // Both successful teleports land at the same base centre, so one expected line serves
        // both.
        String teleport = "[Bob] teleport: world 0.5 64 0.5";
        // Warmup level 3 makes /base instant. The second /base then hits the 3h cooldown until
        // clearcooldown personal removes it, and the third /base teleports again.
        assertEquals(List.of(teleport, "[Bob] chat: You can teleport to your base again in 3h.", teleport), run(
                "setlevel Bob base 3", "setlevel Bob warmup 3", "Bob /setbase", "Bob /base", "Bob /base",
                "clearcooldown Bob personal", "Bob /base").stream()
                .filter(line -> line.startsWith("[Bob] teleport") || line.contains("again in")).toList());
        // The first enable fails because total placements are below the 250 needed; setting the
        // progress to 250 lets the second enable succeed.
        List<String> said = run("setsetting Bob spawnable enable", "setprogress Bob total_placements 250",
                "setsetting Bob spawnable enable", "status Bob");
        assertEquals(List.of("[Alex] chat: That player has not unlocked the spawnable overlay.",
                "[Alex] chat: Set Bob's total_placements progress to 250.",
                "[Alex] chat: Set Bob's spawnable overlay to enabled."), said.subList(0, 3));
        assertTrue(said.containsAll(List.of("[Alex] chat: Levels: base=3 size=0 flight=0 warmup=3 cooldown=0",
                "[Alex] chat: Spawnable overlay=unlocked (250/250)")));
        // reset all without confirm only asks for the repeat; the call with confirm performs the
        // reset.
        assertEquals(List.of("[Alex] chat: Reset warmup progression for Bob.",
                "[Alex] chat: Repeat with: /baseadmin reset Bob all confirm", "[Alex] chat: Reset all progression for Bob."),
                run("reset Bob warmup", "reset Bob all", "reset Bob all confirm"));
        String state = Files.readString(dir.resolve("state.yml"));
        // After the full reset, state.yml shows base level 0, no saved base section and zero total
        // placements.
        assertTrue(state.contains("base-level: 0") && !state.contains("\n  base:") && state.contains("total-blocks-placed: 0"));
    }

    @Test
    void configAppliesTheNewValueAtOnceAndSavesIt() throws IOException {
        start();
        // A valid change applies at once: with base-unlock-blocks 1, a single grass or dirt break
        // unlocks Base I. first-expanded-radius 2 is rejected, so the saved file keeps 25.
        assertEquals(List.of("[Alex] chat: Updated base-unlock-blocks to 1; the change is active immediately.",
                "[Alex] chat: expanded radii must increase at each tier",
                "[Alex] title: Base I Unlocked | /setbase is now available"),
                run("config base-unlock-blocks 1", "config first-expanded-radius 2", "Alex break 1 63 1").stream()
                        .filter(line -> !line.contains("bossbar") && !line.contains("You unlocked")).toList());
        assertTrue(Files.readAllLines(dir.resolve("config.yml"))
                .containsAll(List.of("base-unlock-blocks: 1", "first-expanded-radius: 25")));
    }

    private void start() {
        server = StandInServer.start(dir);
        server.perform("join Alex", "join Bob", "op Alex");
    }

    private List<String> run(String... actions) {
        return Arrays.stream(actions)
                .flatMap(action -> server.perform(action.matches("(Alex|Bob) .*") ? action : "Alex /baseadmin " + action).stream())
                .filter(line -> line.matches("\\[(Alex|Bob)] .*|error: .*")).toList();
    }
}
