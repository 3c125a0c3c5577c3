/*
 * Drives the base overlays through a server started in a temporary folder: visitor and boss bar
 * toggles, navigation particles, the border arc, the spawnable highlight and base flight. start
 * sets Alex's base level by admin command and sets his base where he stands. run keeps Alex's
 * lines and errors without the admin and base-set confirmations.
 */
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
        // With the boss bar off, the break prints nothing, so only the two toggle messages appear.
        assertEquals(List.of("[Alex] chat: Visitor teleports are now blocked.",
                "[Alex] chat: Automatic progress boss bars are now disabled."),
                run("Alex /basesettings visitors blocked", "Alex /basesettings bossbar disable", "Alex break 1 59 1"));
        String state = Files.readString(dir.resolve("state.yml"));
        assertTrue(state.contains("visitors-enabled: false") && state.contains("boss-bar-enabled: false"));
    }

    @Test
    void navigationPointsHomeBeyondTheBufferAndTheBorderShowsNearIt() {
        start(2);
        // At x 30 Alex is within radius 10 plus the 25-block buffer, so no particles show; at x 40
        // he is beyond it.
        assertEquals(List.of("[Alex] chat: Base navigation is now enabled."),
                run("Alex /basesettings navigation enable", "Alex move 30 64 0", "tick 10"));
        // East of the base, the particles lie west of the player, towards the base.
        assertEquals(List.of("[Alex] particle: END_ROD x5 around 37 64.2 0"), run("Alex move 40 64 0", "tick 10"));
        // Size level 2 widens the radius to 75. At x 110 the edge is too far away for the border
        // to show, while at x 70 an arc appears.
        run("Alex /basesettings navigation disable", "Alex /basesettings border enable", "Alex /baseadmin setlevel Alex size 2");
        assertEquals(List.of(), run("Alex move 110 64 0", "tick 10"));
        // An arc of the radius-75 edge on the player's side, at the player's height.
        assertEquals(List.of("[Alex] particle: END_ROD x64 around 73.2 64.2 0"), run("Alex move 70 64 0", "tick 10"));
    }

    @Test
    void spawnableOverlayMarksDarkSpawnableBlocksInTheBase() {
        start(1);
        // Enabling fails until total placements reach 250. The second stone row at x 12 to 13 lies
        // outside the radius-10 base, so dust marks only the four blocks under the first row.
        assertEquals(List.of("[Alex] chat: Spawnable highlighting unlocks after 250 total placements.",
                "[Alex] chat: Spawnable block highlighting is now enabled."), run("Alex /basesettings spawnable enable",
                "Alex /baseadmin setprogress Alex total_placements 250", "Alex /basesettings spawnable enable"));
        // The stone shades the four grass blocks at y 63 below it; the dust sits just above them.
        assertEquals(List.of("[Alex] particle: DUST x4 around 3 64.1 3"),
                run("fill world 2 66 2 3 66 3 STONE", "fill world 12 66 0 13 66 0 STONE", "tick 100"));
    }

    @Test
    void holdingElytraUnlocksFlightAllowedOnlyNearTheBase() {
        start(1);
        assertEquals(List.of("[Alex] title: Base Flight I Unlocked | Use /basesettings flight enable to enable flight",
                "[Alex] chat: Base flight is now enabled."),
                run("Alex give ELYTRA", "tick 5", "Alex /basesettings flight enable", "tick 5"));
        assertTrue(server.getServer().getPlayerExact("Alex").getAllowFlight());
        // At x 12, just past radius 10, a warning title appears; by x 20 allow-flight has been
        // removed.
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
                .filter(line -> (line.startsWith("[Alex] ") || line.startsWith("error: ")) && !line.contains("] chat: Set Alex")
                        && !line.contains("Base set at")).toList();
    }
}
