package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import paperstandin.StandInServer;

final class ProgressJobsTest {
    @TempDir
    Path dir;

    private StandInServer server;

    @Test
    void grassAndDirtUnlockBaseOneThenBaseTwoWithNavigationButNotForCreativePlayers() throws IOException {
        start();
        // The creative-mode break is not counted, so the first survival break shows 1/2. Each tier
        // then shows its bar, the unlock title and chat, and finally removes the bar.
        assertEquals(List.of(
                "[Alex] bossbar: shown Base I: 1/2 (0.5)",
                "[Alex] title: Base I Unlocked | /setbase is now available",
                "[Alex] chat: You unlocked Base I! /setbase is now available",
                "[Alex] bossbar: removed Base I: 1/2",
                "[Alex] bossbar: shown Base II: 2/3 (0.667)",
                "[Alex] title: Base II Unlocked | /basesettings navigation enable is now available",
                "[Alex] chat: You unlocked Base II! /basesettings navigation enable is now available",
                "[Alex] bossbar: removed Base II: 2/3"),
                run("Alex gamemode creative", "Alex break 1 63 1", "Alex gamemode survival", "Alex break 2 63 1",
                        "Alex break 3 63 1", "Alex break 3 62 1"));
        // state.yml records base level 2 with navigation already on, so reaching Base II enables
        // it.
        assertTrue(state().contains("base-level: 2") && state().contains("navigation-enabled: true"));
    }

    @Test
    void stoneDeepslateAndObsidianAfterBaseOneGrowTheRadius() throws IOException {
        start();
        // Every expansion threshold is 1, so one break of stone, then deepslate, then obsidian
        // raises the radius in order to 25, 75 and 150.
        run("Alex /baseadmin setlevel Alex base 1", "set world 2 63 1 DEEPSLATE", "set world 3 63 1 OBSIDIAN");
        assertEquals(List.of("25", "75", "150").stream()
                .map(radius -> "[Alex] title: Base Size Upgraded | Your base radius is now " + radius + " blocks").toList(),
                run("Alex break 1 59 1", "Alex break 2 63 1", "Alex break 3 63 1"));
    }

    @Test
    void placementsInTheBaseUnlockBaseThreeAndWarmupsAndAnyPlacementsTheOverlay() throws IOException {
        start();
        run("Alex /baseadmin setlevel Alex base 2", "Alex /setbase");
        String warmup = "[Alex] title: Teleport Warm-up Improved | Your /base warm-up is now shorter";
        // Placements at x 1..4 are inside the base. The first unlocks Base III and the next three
        // each shorten the warm-up (thresholds 2, 3 and 4). Those at x 40 and 41 are outside, yet
        // the sixth placement overall unlocks the overlay.
        assertEquals(List.of("[Alex] title: Base III Unlocked | /base is now available",
                "[Alex] chat: You unlocked Base III! /base is now available", warmup, warmup, warmup,
                "[Alex] title: Spawnable Overlay Unlocked | /basesettings spawnable enable is now available",
                "[Alex] chat: You unlocked spawnable block highlighting! Use /basesettings spawnable enable."),
                run("Alex place STONE 1 64 1", "Alex place STONE 2 64 1", "Alex place STONE 3 64 1",
                        "Alex place STONE 4 64 1", "Alex place STONE 40 64 1", "Alex place STONE 41 64 1").stream()
                        .filter(line -> !line.contains("bossbar")).toList());
        // Four placements count inside the base and six in total, matching the overlay threshold
        // of 6.
        assertTrue(state().contains("blocks-placed-in-base: 4") && state().contains("total-blocks-placed: 6"));
    }

    @Test
    void breaksInsideBaseThreeImproveTheCooldownExceptExcludedMaterials() throws IOException {
        start();
        // Cobblestone fills x 1..4, z 1..2 inside the base. Oak planks are excluded, and x 40 is
        // outside the base.
        run("Alex /baseadmin setlevel Alex base 3", "Alex /setbase", "fill world 1 64 1 4 64 2 COBBLESTONE",
                "set world 2 64 3 OAK_PLANKS", "set world 40 64 1 COBBLESTONE");
        // Neither the excluded planks nor the outside cobblestone prints anything.
        assertEquals(List.of(), run("Alex break 2 64 3", "Alex break 40 64 1"));
        // Four in-base breaks meet thresholds 1 to 4, raising the cooldown level once each.
        assertEquals(Collections.nCopies(4, "[Alex] title: Teleport Cooldown Improved | You can use /base more often"),
                run("Alex break 1 64 1", "Alex break 2 64 1", "Alex break 3 64 1", "Alex break 4 64 1").stream()
                        .filter(line -> line.contains("title")).toList());
        assertTrue(state().contains("blocks-broken-in-base: 4") && state().contains("cooldown-level: 4"));
    }

    private void start() throws IOException {
        // Written before start so the server reads these thresholds at startup.
        Files.writeString(dir.resolve("config.yml"), """
                base-unlock-blocks: 2
                navigation-unlock-blocks: 3
                stone-expansion-blocks: 1
                deepslate-expansion-blocks: 1
                obsidian-expansion-blocks: 1
                teleport-unlock-placements: 1
                second-warmup-placements: 2
                third-warmup-placements: 3
                instant-warmup-placements: 4
                spawnable-overlay-unlock-placements: 6
                first-cooldown-breaks: 1
                second-cooldown-breaks: 2
                third-cooldown-breaks: 3
                instant-cooldown-breaks: 4
                cooldown-excluded-materials: [OAK_PLANKS]
                """);
        server = StandInServer.start(dir);
        run("join Alex", "op Alex");
    }

    private String state() throws IOException {
        return Files.readString(dir.resolve("state.yml"));
    }

    private List<String> run(String... actions) {
        // Keeps the player's lines and error lines, and drops chat lines starting "Set" plus the
        // player's name.
        return server.perform(actions).stream()
                .filter(line -> (line.startsWith("[Alex] ") || line.startsWith("error: ")) && !line.contains("] chat: Set Alex")).toList();
    }
}
