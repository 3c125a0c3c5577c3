/*
 * Drives /base and /gotobase through a server started in a temporary folder. start gives Alex Base
 * III with a base where he joined. Bob gets Base IV with a base at 20, 64, 20, and Alex then steps
 * away so his teleports show. said keeps only chat, teleport and tab lines and errors.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperstandin.StandInServer;

final class BaseTeleportManagerTest {
    private static StandInServer start(Path dir) {
        var server = StandInServer.start(dir);
        server.perform("join Alex", "join Bob", "op Alex", "Alex /baseadmin setlevel Alex base 3", "Alex /setbase",
            "Alex /baseadmin setlevel Bob base 4", "Bob move 20 64 20", "Bob /setbase", "Alex move 10 64 10");
        return server;
    }

    private static List<String> said(StandInServer server, String action) {
        return server.perform(action).stream().filter(line -> line.matches("\\[\\w+] (chat|teleport|tab): .*|error: .*")).toList();
    }

    @Test
    void baseIsRefusedWhileBaseThreeIsLocked(@TempDir Path dir) {
        var server = StandInServer.start(dir);
        server.perform("join Alex");
        assertEquals(List.of("[Alex] chat: Base III is locked. Place blocks inside your base to unlock /base."),
            said(server, "Alex /base"));
    }

    @Test
    void baseWarmsUpThenTeleportsToTheBase(@TempDir Path dir) {
        var server = start(dir);
        assertEquals(List.of("[Alex] chat: Teleporting to your base in 30s. Don't move."), said(server, "Alex /base"));
        assertEquals(List.of("[Alex] chat: Your teleport is already warming up."), said(server, "Alex /base"));
        // The default 30s warmup is 600 ticks: nothing happens after 599, and the teleport fires
        // on the 600th.
        assertEquals(List.of(), said(server, "tick 599"));
        assertEquals(List.of("[Alex] teleport: world 0.5 64 0.5", "[Alex] chat: Teleported to your base."),
            said(server, "tick 1"));
    }

    @Test
    void baseIsRefusedDuringTheCooldownAfterAnInstantTeleport(@TempDir Path dir) {
        var server = start(dir);
        // Warmup level 3 makes /base instant, so the 3h cooldown applies straight away.
        server.perform("Alex /baseadmin setlevel Alex warmup 3");
        assertEquals(List.of("[Alex] teleport: world 0.5 64 0.5", "[Alex] chat: Teleported to your base."),
            said(server, "Alex /base"));
        assertEquals(List.of("[Alex] chat: You can teleport to your base again in 3h."), said(server, "Alex /base"));
    }

    @Test
    void movingToAnotherBlockCancelsTheWarmup(@TempDir Path dir) {
        var server = start(dir);
        server.perform("Alex /base");
        // Moving within the same block (10.9, 10.2 from 10, 10) keeps the warmup. Stepping into
        // block 11 cancels it, and no teleport follows.
        assertEquals(List.of(), said(server, "Alex move 10.9 64 10.2"));
        assertEquals(List.of("[Alex] chat: Teleport cancelled because you moved."), said(server, "Alex move 11 64 10"));
        assertEquals(List.of(), said(server, "tick 600"));
    }

    @Test
    void goToBaseVisitsABaseThatTakesVisitorsUntilBlockedOrCoolingDown(@TempDir Path dir) {
        var server = start(dir);
        // Names match case-insensitively, so bob finds Bob.
        assertEquals(List.of("[Alex] chat: Teleporting to Bob's base in 30s. Don't move."),
            said(server, "Alex /gotobase bob"));
        assertEquals(List.of("[Alex] teleport: world 20.5 64 20.5", "[Alex] chat: Teleported to Bob's base."),
            said(server, "tick 600"));
        assertEquals(List.of("[Alex] chat: You can visit Bob's base again in 3h."), said(server, "Alex /gotobase Bob"));
        // Once Bob blocks visitors, requests to visit him are refused with a message naming his
        // base.
        server.perform("Bob /basesettings visitors blocked");
        assertEquals(List.of("[Alex] chat: Bob's base does not accept visitors."), said(server, "Alex /gotobase Bob"));
        assertEquals(List.of("[Alex] chat: Use /base to teleport to your own base.",
            "[Alex] chat: No known player is named Zed.", "[Alex] chat: Usage: /gotobase <player>"),
            List.of("Alex /gotobase alex", "Alex /gotobase Zed", "Alex /gotobase").stream()
                .flatMap(action -> said(server, action).stream()).toList());
    }

    @Test
    void goToBaseCompletesOtherPlayersWhoseBaseTakesVisitors(@TempDir Path dir) {
        var server = start(dir);
        // Dora reaches Base IV but sets no base, so she never shows in completions. Carl's list
        // also omits Alex, whose Base III does not take visitors.
        server.perform("join Carl", "Alex /baseadmin setlevel Carl base 4", "Carl /setbase", "join Dora",
            "Alex /baseadmin setlevel Dora base 4");
        assertEquals(List.of("[Alex] tab: Bob, Carl", "[Alex] tab: Carl", "[Carl] tab: Bob"), List.of(
            "Alex tab /gotobase ", "Alex tab /gotobase c", "Carl tab /gotobase ").stream()
            .flatMap(action -> said(server, action).stream()).toList());
    }

    @Test
    void durationsReadAsHoursMinutesAndRoundedUpSeconds() {
        // Seconds round up, so 14.001 seconds reads 15s. 3661 seconds reads 1h 1m 1s, and zero
        // reads instant.
        assertEquals(List.of("2h", "1h 30m", "15s", "1h 1m 1s", "instant"), List.of(Duration.ofHours(2),
            Duration.ofMinutes(90), Duration.ofMillis(14_001), Duration.ofSeconds(3661), Duration.ZERO).stream()
            .map(DurationFormatter::friendly).toList());
    }
}
