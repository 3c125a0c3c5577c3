/*
 * Runs scripted player actions on a full server to test the pocket base portal. Clicking a
 * diamond-block frame around the base activates it, walking into it sends the player to the pocket
 * world, and a return portal there brings them back. Each test builds the frame and base with
 * baseWithFrame, then asserts on the lines run returns and on the position from at. Activation
 * needs the pocket unlocked and the frame inside the base. Breaking the frame or moving the base
 * deactivates it.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paperstandin.StandInServer;
import paperstandin.Text;

final class PocketBaseControllerTest {
    /**
     * Moves into the frame's open interior (x 3..4, y 65..67). This is also where /setbase records
     * the base, so returns land here.
     */
    private static final String IN_PORTAL = "Alex move 3.5 65 3.5";

    @TempDir
    Path folder;

    private StandInServer server;

    private String run(String... actions) {
        // Joins all output into one string so a test can search every message with contains.
        return String.join("\n", server.perform(actions));
    }

    private Player alex() {
        return server.getServer().getPlayerExact("Alex");
    }

    private String at() {
        return Text.place(alex().getLocation());
    }

    // Base IV at 3 65 3, inside the frame x 2..5, y 64..68, z 3.
    private void baseWithFrame(boolean pocket) {
        server = StandInServer.start(folder);
        // Builds a 4-wide, 5-tall diamond frame and hollows its middle, then sets the base while
        // standing inside it. Stepping out to 0.5 64 0.5 means a later IN_PORTAL move crosses into
        // the frame.
        run("join Alex", "op Alex", "Alex /baseadmin setlevel Alex base 4",
                "fill world 2 64 3 5 68 3 DIAMOND_BLOCK", "fill world 3 65 3 4 67 3 AIR", IN_PORTAL, "Alex /setbase",
                "Alex move 0.5 64 0.5");
        if (pocket) {
            // Pays the 64 diamond blocks that unlock Pocket Base I, the price PocketBaseTest also
            // asserts.
            run("Alex give DIAMOND_BLOCK 64", "Alex /basesettings pocket upgrade");
        }
    }

    @Test
    void activationIsRefusedWhileLockedOrPartlyOutsideTheBase() {
        baseWithFrame(false);
        assertTrue(run("Alex click 2 64 3").contains("Pocket Base I is still locked."));
        // A second frame at x 11..14 reaches outside the base, so clicking it is refused.
        run("Alex give DIAMOND_BLOCK 64", "Alex /basesettings pocket upgrade",
                "fill world 11 64 3 14 68 3 DIAMOND_BLOCK", "fill world 12 65 3 13 67 3 AIR");
        assertTrue(run("Alex click 11 64 3").contains("The portal frame must lie inside your base."));
        // Walking through the unactivated second frame leaves the player where he stepped.
        run("Alex move 12.5 65 3.5", "tick 10");
        assertEquals("world 12.5 65 3.5", at());
    }

    @Test
    void portalTakesAWalkerToThePocketAndTheReturnPortalBringsHimBackOnce() {
        baseWithFrame(true);
        assertTrue(run("Alex click 2 64 3").contains("Pocket Base portal activated."));
        run(IN_PORTAL, "tick 10");
        String pocket = alex().getWorld().getName();
        // The arrival point matches the pocket world spawn, and the pocket world grants flight.
        assertEquals(pocket + " 0.5 65 5.5", at());
        assertTrue(pocket.startsWith("spigot_base_pocket_") && alex().getAllowFlight());

        // -0.5 66 0.5 lies inside the return portal in the pocket world.
        run("Alex move -0.5 66 0.5", "tick 5", "tick 10");
        // The return lands at 3.5 65 3.5, inside the overworld portal, yet does not bounce the
        // player straight back.
        assertEquals("world 3.5 65 3.5", at());
        // The portal fires again only after leaving and re-entering it.
        run("Alex move 0.5 64 0.5", "tick 5", IN_PORTAL, "tick 5");
        assertEquals(pocket + " 0.5 65 5.5", at());
    }

    @Test
    void aNamespacedFrameMaterialBuildsActivatesAndChecksThePortals() throws IOException {
        // Written before the server starts, so config parsing must map a namespaced lower-case
        // name to the same frame block.
        Files.writeString(folder.resolve("config.yml"), "pocket-base-portal-frame-material: minecraft:diamond_block\n");
        baseWithFrame(true);
        assertTrue(run("Alex click 2 64 3").contains("Pocket Base portal activated."));
        run(IN_PORTAL, "tick 10", "Alex move -0.5 66 0.5", "tick 5", "tick 10");
        assertEquals("world 3.5 65 3.5", at());
    }

    @Test
    void returnPortalWorksOnlyWhileIntactAndFallsBackToTheSpawn() {
        baseWithFrame(true);
        run("Alex click 2 64 3", IN_PORTAL, "tick 10");
        String pocket = alex().getWorld().getName();
        // With one return-frame block broken, stepping into the return portal leaves the player
        // where he stands.
        run("Alex break 1 69 0", "Alex move -0.5 66 0.5", "tick 10");
        assertEquals(pocket + " -0.5 66 0.5", at());

        // Restoring the block revives the return portal. The base area is filled with stone,
        // though, so with nowhere safe to stand the player goes to the main world spawn.
        run("set " + pocket + " 1 69 0 DIAMOND_BLOCK", "fill world -2 60 -2 8 70 8 STONE", "tick 5");
        assertEquals(Text.place(server.getServer().getWorlds().get(0).getSpawnLocation()), at());
    }

    @Test
    void breakingTheFrameOrMovingTheBaseDeactivatesThePortal() {
        baseWithFrame(true);
        run("Alex click 2 64 3");
        assertTrue(run("Alex break 5 68 3").contains("Your Pocket Base portal was deactivated because its frame was broken."));
        run(IN_PORTAL, "tick 10");
        assertEquals("world 3.5 65 3.5", at());

        // Repairs and reactivates the frame, then clears the relocation cooldown so /setbase at a
        // new spot succeeds at once.
        run("set world 5 68 3 DIAMOND_BLOCK", "Alex click 2 64 3", "Alex move 0.5 64 0.5",
                "Alex /baseadmin config relocation-cooldown-seconds 0", "Alex move 30.5 64 30.5");
        assertTrue(run("Alex /setbase").contains("Your Pocket Base portal was deactivated because your base moved."));
        run(IN_PORTAL, "tick 10");
        assertEquals("world 3.5 65 3.5", at());
    }
}
