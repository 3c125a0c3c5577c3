/*
 * Checks that player, pocket-base and keystone-return state survives being written to and read
 * from YAML files. One test drives a started server with command lines, reloads it and compares
 * the status output. One saves and loads each repository directly. One writes unreadable state and
 * expects the plugin to end disabled, with an IOException logged.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paperstandin.StandInServer;

final class StateFilesTest {
    @TempDir
    Path folder;

    @Test
    void playerStateSavedAtDisableIsWhatTheNextEnableLoads() {
        var server = StandInServer.start(folder);
        // Sets base level 2, records a base, turns navigation on and places one stone, so the
        // status has non-default values that a reload could lose.
        server.perform("join Alex", "op Alex", "Alex /baseadmin setlevel Alex base 2", "Alex /setbase",
                "Alex /basesettings navigation enable", "Alex place STONE 1 64 1");
        var before = server.perform("Alex /basesettings status");
        // The status lines only match if the reload writes the state on disable and reads it back
        // on enable.
        server.perform("reload");
        assertEquals(before, server.perform("Alex /basesettings status"));
        assertTrue(before.containsAll(List.of("[Alex] chat: Base 2/4: 1/200 placements → /base", "[Alex] chat: Base: world 0, 64, 0")),
                before::toString);
    }

    @Test
    void everyComponentComesBackFromItsFile() throws IOException {
        var id = UUID.randomUUID();
        var place = new BaseLocation(UUID.randomUUID(), "world", 1, -2, 3, 4.5f, -6.25f);
        // Every optional is present and the flags mix true and false, so a field the file drops or
        // mixes up shows as an unequal record.
        var player = new PlayerState(id, "Alex", Optional.of(place), 4, 3, 2, 1, 3, 5, 6, 7, 8, 9, 10,
                true, true, false, true, Optional.of(Instant.ofEpochSecond(11, 12)), Optional.of(Instant.ofEpochSecond(13)),
                Map.of(UUID.randomUUID(), Instant.ofEpochSecond(14)), true, 15, true);
        var players = new YamlBaseStateRepository(folder.resolve("state.yml"));
        players.save(new PersistentState(Map.of(id, player)));
        assertEquals(Map.of(id, player), players.load().players());

        var pocket = new PocketBaseState(id, 3, PocketBaseBiome.SWAMP, true, false, true, false,
                Optional.of(new PocketPortalLocation(place.worldId(), "world", 5, 64, -7, PocketPortalAxis.Z)));
        var pockets = new YamlPocketBaseRepository(folder.resolve("pocket-bases.yml"));
        // A locked entry sits next to the filled one, so both shapes of a pocket base must come
        // back equal.
        pockets.save(Map.of(id, pocket, place.worldId(), PocketBaseState.locked(place.worldId())));
        assertEquals(Map.of(id, pocket, place.worldId(), PocketBaseState.locked(place.worldId())), pockets.load());

        var returns = new YamlKeystoneReturnRepository(folder.resolve("keystone-returns.yml"));
        returns.save(Map.of(id, place));
        assertEquals(Map.of(id, place), returns.load());
    }

    @Test
    void anUnreadableStateFileDisablesThePlugin() throws IOException {
        // The first text is broken YAML. The second parses but holds a base level of 9, which
        // loading is expected to reject too.
        for (var contents : List.of("players: [unclosed", UUID.randomUUID() + ":\n  latest-name: Alex\n  base-level: 9\n")) {
            Files.writeString(folder.resolve("state.yml"), contents);
            var server = StandInServer.start(folder);
            var log = server.perform("");
            assertFalse(server.plugin().isEnabled());
            assertTrue(log.stream().anyMatch(line -> line.contains("Could not initialize Spigot Base: java.io.IOException")), log::toString);
        }
    }
}
