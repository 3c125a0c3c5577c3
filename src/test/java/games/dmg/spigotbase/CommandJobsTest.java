/*
 * Drives /setbase, /basesettings and config loading through a server started in a temporary
 * folder, with Alex as operator. Each test checks Alex's chat, titles, dialogs and tab
 * completions, and sometimes the saved state.yml. run keeps only Alex's lines and errors and drops
 * the confirmations of admin set commands.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperstandin.StandInServer;

final class CommandJobsTest {
    @TempDir
    Path dir;

    private StandInServer server;

    @Test
    void setBaseIsRefusedBelowBaseOneWithinTheCooldownAndInsideAPocketBase() throws IOException {
        start();
        // /setbase is refused at Base 0. After setlevel base 4 it sets the base at Alex's block 0,
        // 64, 0, and an immediate repeat hits the 24h relocation cooldown.
        assertEquals(List.of("[Alex] chat: Base I is locked. Break grass blocks or dirt to unlock it.",
                "[Alex] chat: Base set at 0, 64, 0.", "[Alex] chat: You can move your base again in 24h."),
                run("Alex /setbase", "Alex /baseadmin setlevel Alex base 4", "Alex /setbase", "Alex /setbase"));
        assertTrue(Files.readString(dir.resolve("state.yml")).contains("world-name: world\n    x: 0\n    y: 64\n    z: 0"));
        // Buying the pocket upgrade and zeroing relocation-cooldown-seconds leaves standing in a
        // Pocket Base as the only reason to refuse.
        run("Alex give DIAMOND_BLOCK 64", "Alex /basesettings pocket upgrade",
                "Alex /baseadmin config relocation-cooldown-seconds 0");
        // The pocket world name is the prefix followed by Alex's id with its hyphens removed.
        assertEquals(List.of("[Alex] chat: You cannot set your normal base inside a Pocket Base."), run(
                "Alex move 0 65 5 spigot_base_pocket_" + id().replace("-", ""), "Alex /setbase"));
    }

    @Test
    void settingsShowsTheStatusInChatAndTheDialog() {
        start();
        // One break counts 1 of 250 grass or dirt; the first line, which comes from the break, is
        // skipped.
        List<String> status = run("Alex break 1 63 1", "Alex /basesettings status");
        assertEquals(List.of("[Alex] chat: === Base Progress ===", "[Alex] chat: Base 0/4: 1/250 grass or dirt → /setbase"),
                status.subList(1, 3));
        assertEquals("[Alex] chat: Base: not set", status.getLast());
        List<String> dialog = run("Alex /basesettings");
        // The dialog header sums up the levels and the pocket base type; /basesettings ui must
        // open the same dialog.
        assertEquals("[Alex] dialog: Base Settings | Base 0/4 • Size 0/3 • Flight 0/3 | Pocket Base 0 • The Void",
                dialog.getFirst());
        assertTrue(dialog.contains("[Alex] dialog:     [Show in Chat] -> /basesettings status"));
        assertEquals(dialog, run("Alex /basesettings ui"));
    }

    @Test
    void upgradeBuysBaseFourWithDiamondsOnlyFromBaseThree() throws IOException {
        start();
        // Base IV needs Base III and 128 diamonds. With 127 the purchase fails, one more diamond
        // makes it succeed, and a repeat reports it already unlocked.
        assertEquals(List.of("[Alex] chat: You must unlock Base III before purchasing Base IV.",
                "[Alex] chat: Base set at 0, 64, 0.", "[Alex] chat: Base IV costs 128 diamond.",
                "[Alex] title: Base IV Unlocked | Visitors may now teleport to your base",
                "[Alex] chat: Base IV unlocked for 128 diamond.", "[Alex] chat: Base IV is already unlocked."),
                run("Alex /basesettings upgrade", "Alex /baseadmin setlevel Alex base 3", "Alex /setbase", "Alex give DIAMOND 127",
                        "Alex /basesettings upgrade", "Alex give DIAMOND 1", "Alex /basesettings upgrade",
                        "Alex /basesettings upgrade"));
        // All 128 diamonds are taken, leaving the first storage slot empty.
        assertNull(server.getServer().getPlayerExact("Alex").getInventory().getStorageContents()[0]);
        assertTrue(Files.readString(dir.resolve("state.yml")).contains("base-level: 4"));
    }

    @Test
    void settingsAndAdminCommandsCompleteTheirArguments() {
        start();
        run("join Bob");
        // Each tab action gives one completion line in order, filtered by the typed prefix; for
        // example, b gives border and bossbar.
        assertEquals(List.of("[Alex] tab: border, bossbar", "[Alex] tab: allowed, blocked", "[Alex] tab: enable",
                "[Alex] tab: upgrade, flight, mobs, type", "[Alex] tab: soul_sand_valley",
                "[Alex] tab: status, setlevel, setprogress, setsetting", "[Alex] tab: Alex, Bob",
                "[Alex] tab: 0, 1, 2, 3", "[Alex] tab: confirm", "[Alex] tab: first-cooldown-breaks, first-expanded-radius"),
                run("Alex tab /basesettings b", "Alex tab /basesettings visitors ", "Alex tab /basesettings flight e",
                        "Alex tab /basesettings pocket ", "Alex tab /basesettings pocket type nether s",
                        "Alex tab /baseadmin s", "Alex tab /baseadmin setlevel ", "Alex tab /baseadmin setlevel Bob size ",
                        "Alex tab /baseadmin reset Bob all ", "Alex tab /baseadmin config first"));
        // Bob lacks the admin permission and gets an empty completion.
        assertEquals(List.of("[Bob] tab: "), server.perform("Bob tab /baseadmin "));
    }

    @Test
    void anInvalidConfigDisablesThePluginAtEnable() throws IOException {
        // A base-unlock-blocks value that is not positive fails validation at enable, which logs a
        // SEVERE line and leaves the plugin disabled.
        Files.writeString(dir.resolve("config.yml"), "base-unlock-blocks: 0\n");
        server = StandInServer.start(dir);
        assertTrue(server.getServer().drain().contains("[SpigotBase] SEVERE: Could not initialize Spigot Base: "
                + "java.lang.IllegalArgumentException: base-unlock-blocks must be positive"));
        assertFalse(server.plugin().isEnabled());
    }

    private void start() {
        server = StandInServer.start(dir);
        run("join Alex", "op Alex");
    }

    /**
     * Alex's id, used to build his pocket world name.
     */
    private String id() {
        return server.getServer().getPlayerExact("Alex").getUniqueId().toString();
    }

    private List<String> run(String... actions) {
        return server.perform(actions).stream()
                .filter(line -> (line.startsWith("[Alex] ") || line.startsWith("error: ")) && !line.contains("] chat: Set Alex")).toList();
    }
}
