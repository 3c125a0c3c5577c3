package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperstandin.StandInServer;

final class OverlayJobsTest {
    @TempDir
    Path dir;

    private StandInServer server;

    @Test
    void visitorsAndBossBarTogglesAreSavedAndSilenceTheBar() throws IOException {
        start(4);
        assertEquals(List.of("[Alex] chat: Visitor teleports are now blocked.",
                "[Alex] chat: Automatic progress boss bars are now disabled."),
                run("Alex /basesettings visitors blocked", "Alex /basesettings bossbar disable", "Alex break 1 59 1"));
        String state = Files.readString(dir.resolve("state.yml"));
        assertTrue(state.contains("visitors-enabled: false") && state.contains("boss-bar-enabled: false"));
    }

    @Test
    void navigationPointsHomeBeyondTheBufferAndTheBorderShowsNearIt() {
        start(2);
        assertEquals(List.of("[Alex] chat: Base navigation is now enabled."),
                run("Alex /basesettings navigation enable", "Alex move 30 64 0", "tick 10"));
        assertEquals(List.of("[Alex] particle: END_ROD x5"), run("Alex move 40 64 0", "tick 10"));
        run("Alex /basesettings navigation disable", "Alex /basesettings border enable");
        assertEquals(List.of(), run("Alex move 50 64 0", "tick 10"));
        assertEquals(List.of("[Alex] particle: END_ROD x63"), run("Alex move 8 64 0", "tick 10"));
    }

    @Test
    void spawnableOverlayMarksDarkSpawnableBlocksInTheBase() {
        start(1);
        assertEquals(List.of("[Alex] chat: Spawnable highlighting unlocks after 250 total placements.",
                "[Alex] chat: Spawnable block highlighting is now enabled."), run("Alex /basesettings spawnable enable",
                "Alex /baseadmin setprogress Alex total_placements 250", "Alex /basesettings spawnable enable"));
        assertEquals(List.of("[Alex] particle: DUST x4"),
                run("fill world 2 66 2 3 66 3 STONE", "fill world 12 66 0 13 66 0 STONE", "tick 100"));
    }

    @Test
    void holdingElytraUnlocksFlightAllowedOnlyNearTheBase() {
        start(1);
        assertEquals(List.of("[Alex] title: Base Flight I Unlocked | Use /basesettings flight enable to enable flight",
                "[Alex] chat: Base flight is now enabled."),
                run("Alex give ELYTRA", "tick 5", "Alex /basesettings flight enable", "tick 5"));
        assertTrue(server.getServer().getPlayerExact("Alex").getAllowFlight());
        assertEquals(List.of("[Alex] title: Leaving Your Base | Turn back before base flight ends"),
                run("Alex fly on", "Alex move 12 64 0", "tick 5"));
        run("Alex move 20 64 0", "tick 5");
        assertFalse(server.getServer().getPlayerExact("Alex").getAllowFlight());
    }

    private void start(int baseLevel) {
        server = StandInServer.start(dir);
        run("join Alex", "op Alex", "Alex /baseadmin setlevel Alex base " + baseLevel, "Alex /setbase");
    }

    private List<String> run(String... actions) {
        return server.perform(actions).stream()
                .filter(line -> line.startsWith("[Alex] ") && !line.contains("] chat: Set Alex")
                        && !line.contains("Base set at")).toList();
    }
}
