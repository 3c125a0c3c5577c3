/*
 * Tests buying, growing, customising and keeping a pocket base through player commands on a full
 * server in a temporary folder. One test drives PocketBaseManager directly with a failing world
 * service. pocketOwner gives the player Base IV and Pocket Base I, and tests then reach the pocket
 * world by a name built from the player's UUID. Upgrades and type changes are paid in blocks. A
 * failed save, a failed world change or an upgrade past level 4 must leave the level as it was,
 * and the first and last also return the payment.
 */
package games.dmg.spigotbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paperstandin.StandInServer;

final class PocketBaseTest {
    private static final String UPGRADE = "Alex /basesettings pocket upgrade";

    @TempDir
    Path folder;

    private StandInServer server;

    @Test
    void upgradeIsRefusedWithoutBaseFourOrPaymentThenMakesAndGrowsThePocketWorld() {
        server = StandInServer.start(folder);
        // Only lines mentioning Pocket Base are kept. The first upgrade fails for lacking Base IV,
        // the second for lacking the 64-block price.
        assertEquals(List.of("[Alex] chat: Establish Base IV before purchasing a Pocket Base.",
                "[Alex] chat: Pocket Base I costs 64 diamond_block."), run("join Alex", "op Alex", UPGRADE,
                "Alex /baseadmin setlevel Alex base 4", "Alex /setbase", UPGRADE).stream()
                .filter(line -> line.contains("Pocket Base")).toList());
        assertTrue(run("Alex give DIAMOND_BLOCK 64", UPGRADE).contains("[Alex] chat: Pocket Base level 1 unlocked for 64 diamond_block."));
        World world = pocketWorld();
        // Grass at -8,64,-8 and dirt at 7,61,7 show a platform spanning -8..7, with x 8 and z -9
        // as air just outside it. The diamond blocks at -2,65,0 and 1,69,0 belong to the return
        // portal frame, with air inside at 0,66,0.
        assertEquals(List.of(Material.GRASS_BLOCK, Material.DIRT, Material.AIR, Material.AIR, Material.DIAMOND_BLOCK,
                Material.DIAMOND_BLOCK, Material.AIR), List.of(type(world, -8, 64, -8), type(world, 7, 61, 7),
                type(world, 8, 64, 0), type(world, 0, 64, -9), type(world, -2, 65, 0), type(world, 1, 69, 0), type(world, 0, 66, 0)));
        // Spawn block 0,65,5 matches the 0.5 65 5.5 arrival point in the portal tests.
        assertEquals(List.of(0, 65, 5), List.of(world.getSpawnLocation().getBlockX(), world.getSpawnLocation().getBlockY(),
                world.getSpawnLocation().getBlockZ()));
        // Level 2 costs 16 diamond blocks and widens the platform to 15,64,-16 while x 16 stays
        // air, giving a -16..15 span.
        assertTrue(run("Alex give DIAMOND_BLOCK 16", UPGRADE).contains("[Alex] chat: Pocket Base level 2 unlocked for 16 diamond_block."));
        assertEquals(List.of(Material.GRASS_BLOCK, Material.AIR), List.of(type(world, 15, 64, -16), type(world, 16, 64, 0)));
    }

    @Test
    void aFailedSaveOrAnUpgradePastLevelFourRefundsAndKeepsTheLevel() throws IOException {
        pocketOwner();
        Path file = folder.resolve("pocket-bases.yml");
        // Replacing the state file with a directory makes the next save fail and forces the refund
        // path.
        Files.delete(file);
        Files.createDirectory(file);
        String refund = "[Alex] chat: The Pocket Base upgrade failed; your payment was restored.";
        // The 48 blocks come back after the failed save and then pay for three 16-block upgrades
        // up to level 4.
        assertTrue(run("Alex give DIAMOND_BLOCK 48", UPGRADE).contains(refund));
        Files.delete(file);
        assertTrue(run(UPGRADE).contains("[Alex] chat: Pocket Base level 2 unlocked for 16 diamond_block."));
        assertTrue(run(UPGRADE, UPGRADE).contains("[Alex] chat: Pocket Base level 4 unlocked for 16 diamond_block."));
        // The upgrade past level 4 is refused and refunded, so info shows the extra 16 blocks
        // still held.
        assertEquals(List.of(refund, "[Alex] info: world 0.5 64 0.5 | SURVIVAL | allowFlight=false flying=false | held 0"
                + " | chestplate none | inventory 0:DIAMOND_BLOCK x16"), run("Alex give DIAMOND_BLOCK 16", UPGRADE, "Alex info"));
        // Status still reports level 4, so neither refund changed the level.
        assertTrue(run("Alex /basesettings status").stream().anyMatch(line -> line.startsWith("[Alex] chat: Pocket Base 4:")));
    }

    @Test
    void aWorldChangeThatFailsLeavesTheSavedStateAsItWas() throws IOException {
        server = StandInServer.start(folder);
        UUID owner = UUID.randomUUID();
        var repository = new YamlPocketBaseRepository(folder.resolve("pockets.yml"));
        PocketBaseState saved = PocketBaseState.locked(owner).withLevel(1);
        repository.save(Map.of(owner, saved));
        var settings = new PluginSettingsProvider(PluginSettings.from(Map.of()));
        // The biome lookup always throws, so any world change fails after the state file already
        // holds level 1.
        var manager = new PocketBaseManager(new PocketBaseStateManager(repository), new PocketBaseWorldService(
                server.getServer(), settings, biome -> { throw new IllegalStateException("no biome registry"); }), settings);
        assertThrows(IllegalStateException.class, () -> manager.upgrade(owner));
        assertThrows(IllegalStateException.class, () -> manager.setBiome(owner, PocketBaseBiome.DESERT));
        // Both the cached state and a fresh load of the file must still equal the saved level-1
        // state.
        assertEquals(List.of(saved, Map.of(owner, saved)), List.of(manager.state(owner), repository.load()));
    }

    @Test
    void pocketTypeChangesThePlatformBiomeForItsPriceAndPocketMobsSetTheSpawnFlags() {
        World world = pocketOwner();
        // A nether type with an overworld subtype is refused. Mixed-case "Overworld DESERT" is
        // accepted and costs the 16 netherite blocks.
        List<String> lines = run("Alex give NETHERITE_BLOCK 16", "Alex /basesettings pocket type nether desert",
                "Alex /basesettings pocket type Overworld DESERT", "Alex info");
        assertEquals(List.of("[Alex] chat: That Pocket Base type and subtype are invalid.",
                "[Alex] chat: Pocket Base biome changed to desert for 16 netherite_block."), lines.subList(0, 2));
        // The empty inventory tail proves all 16 netherite blocks were taken.
        assertTrue(lines.get(2).endsWith("inventory "), lines.get(2));
        run("Alex give DIAMOND_BLOCK 16", UPGRADE);
        // After the level-2 upgrade, the new edge at 15,64,-16 is desert too, so growth keeps the
        // chosen biome. 16,64,0 stays plains, and the biome is also set at the world's minimum
        // height.
        assertEquals(List.of(Biome.DESERT, Biome.DESERT, Biome.DESERT, Biome.PLAINS), List.of(world.getBiome(-8, 64, -8),
                world.getBiome(7, world.getMinHeight(), 7), world.getBiome(15, 64, -16), world.getBiome(16, 64, 0)));

        // Hostile and passive toggles set the world's allow-monsters and allow-animals flags
        // independently of each other.
        run("Alex /basesettings pocket mobs hostile enable");
        assertEquals(List.of(true, false), List.of(world.getAllowMonsters(), world.getAllowAnimals()));
        run("Alex /basesettings pocket mobs passive enable", "Alex /basesettings pocket mobs hostile disable");
        assertEquals(List.of(false, true), List.of(world.getAllowMonsters(), world.getAllowAnimals()));
    }

    @Test
    void aRaidWonByTheOwnerInThePocketWorldUnlocksPocketFlightThenTheSettingRulesIt() {
        World world = pocketOwner();
        // The owner must be inside the pocket world when the raid is won for pocket flight to
        // unlock.
        run("Alex move 0 65 0 " + world.getName());
        assertTrue(run("raid " + world.getName() + " Alex")
                .contains("[Alex] title: Pocket Base Flight Unlocked | Flight is now available in your Pocket Base"));
        assertTrue(allowedFlight("tick 5"));
        assertFalse(allowedFlight("Alex /basesettings pocket flight disable", "tick 5"));
        assertTrue(allowedFlight("Alex /basesettings pocket flight enable", "tick 5"));
        // With flight on, x 7 stays over the level-1 platform and prints no leaving message.
        // Crossing to x 8 leaves it and does.
        assertEquals(List.of(false, true), List.of(run("Alex fly on", "Alex move 7 66 -8", "tick 5").toString().contains("Leaving"),
                run("Alex move 8 66 -8", "tick 5").toString().contains("Leaving Your Pocket Base")));
    }

    @Test
    void thePocketBaseSurvivesARestart() {
        World world = pocketOwner();
        // Sets a nether type, passive spawning, earned flight and a disabled flight setting so
        // that reload has every field to restore.
        run("Alex give NETHERITE_BLOCK 16", "Alex /basesettings pocket type nether crimson_forest",
                "Alex /basesettings pocket mobs passive enable", "Alex move 0 65 0 " + world.getName(),
                "raid " + world.getName() + " Alex", "Alex /basesettings pocket flight disable");
        List<String> before = run("Alex /basesettings status");
        run("reload");
        assertEquals(before, run("Alex /basesettings status"));
        // Status shows level 1 with the next price, the chosen type, both spawn flags, and flight
        // earned but disabled.
        assertTrue(before.contains("[Alex] chat: Pocket Base 1: 16 diamond_block → /basesettings pocket upgrade;"
                + " type=nether/crimson_forest; hostile spawning=disabled; passive spawning=enabled; flight=automatic disabled"),
                before::toString);
        // Earned flight survives the reload, since enabling the setting grants flight again.
        assertTrue(allowedFlight("Alex /basesettings pocket flight enable", "tick 5"));
    }

    private World pocketOwner() {
        server = StandInServer.start(folder);
        run("join Alex", "op Alex", "Alex /baseadmin setlevel Alex base 4", "Alex /setbase", "Alex give DIAMOND_BLOCK 64", UPGRADE);
        return pocketWorld();
    }

    private World pocketWorld() {
        // Pocket worlds use a fixed prefix plus the owner's UUID with hyphens removed.
        return server.getServer().getWorld("spigot_base_pocket_"
                + server.getServer().getPlayerExact("Alex").getUniqueId().toString().replace("-", ""));
    }

    private boolean allowedFlight(String... actions) {
        // Runs the actions, then reports whether the player may fly at that moment.
        run(actions);
        return server.getServer().getPlayerExact("Alex").getAllowFlight();
    }

    private List<String> run(String... actions) {
        return server.perform(actions);
    }

    private static Material type(World world, int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }
}
