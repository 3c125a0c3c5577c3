/*
 * Tests the crafted pocket base keystone, made from obsidian and an ender pearl, which becomes a
 * tagged echo shard. Using it moves the player between their current spot and the pocket world.
 * Only shards carrying the plugin's persistent-data key act as keystones. The stored return spot
 * must survive a server restart.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paperstandin.StandInServer;
import paperstandin.Text;

final class PocketBaseKeystoneServiceTest {
    @TempDir
    Path folder;

    private StandInServer server;

    private String run(String... actions) {
        return String.join("\n", server.perform(actions));
    }

    private Player alex() {
        return server.getServer().getPlayerExact("Alex");
    }

    private String at() {
        return Text.place(alex().getLocation());
    }

    private void craftKeystone() {
        // Gives the recipe inputs and crafts the plugin's recipe. The result ends up in the main
        // hand, where the later use actions expect it.
        run("Alex give OBSIDIAN 8", "Alex give ENDER_PEARL", "Alex craft spigotbase:pocket_base_keystone");
    }

    @Test
    void craftedKeystonesAloneCountAndAreRefusedWhileThePocketBaseIsLocked() {
        server = StandInServer.start(folder);
        run("join Alex");
        craftKeystone();
        ItemStack keystone = alex().getInventory().getItemInMainHand();
        assertEquals("ECHO_SHARD x1 \"Pocket Base Keystone\"", keystone.toString());
        // The keystone is recognised by a byte-typed persistent data key in the plugin's
        // namespace, not by item type or display name.
        assertTrue(keystone.getItemMeta().getPersistentDataContainer()
                .has(new NamespacedKey(server.plugin(), "pocket_base_keystone"), PersistentDataType.BYTE));
        assertTrue(run("Alex use").contains("[Alex] chat: Pocket Base I is still locked."));

        // A plain echo shard in slot 1 produces no output when used, because it lacks the key.
        run("Alex give ECHO_SHARD", "Alex hold 1");
        assertEquals("", run("Alex use"));
    }

    @Test
    void keystoneTakesThePlayerToThePocketAndBackAlsoAfterARestart() {
        server = StandInServer.start(folder);
        run("join Alex", "op Alex", "Alex /baseadmin setlevel Alex base 4", "Alex /setbase",
                "Alex give DIAMOND_BLOCK 64", "Alex /basesettings pocket upgrade");
        craftKeystone();
        // Using the keystone away from the base remembers 7.5 64 -4.5, and the next use returns
        // exactly there.
        run("Alex move 7.5 64 -4.5", "Alex use");
        String pocket = alex().getWorld().getName();
        assertEquals(pocket + " 0.5 65 5.5", at());
        run("Alex use");
        assertEquals("world 7.5 64 -4.5", at());

        // The player is sent back into the pocket before stop. After the restart, a fresh keystone
        // still returns him to the spot saved earlier.
        run("Alex use", "stop");
        server = StandInServer.start(folder);
        run("join Alex", "Alex move 3.5 65 3.5 " + pocket);
        craftKeystone();
        run("Alex use");
        assertEquals("world 7.5 64 -4.5", at());
        // Entering the pocket by moving stores no return spot, and the earlier one has already
        // been used, so the player goes to the main world spawn.
        run("Alex move 3.5 65 3.5 " + pocket, "Alex use");
        assertEquals(Text.place(server.getServer().getWorlds().get(0).getSpawnLocation()), at());
    }
}
