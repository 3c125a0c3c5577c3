/*
 * Keeps one void world per owner for a pocket base. Worlds are found or created on demand under a
 * name built from the owner UUID, and each lookup records the world's UID against its owner so
 * ownerForWorld can map a world back. Expanding lays a dirt-and-grass platform at y 64 over the
 * square for the new level, skips the square built for the previous level, then paints the biome
 * over the same ring. The first expansion also builds the return portal frame and sets spawn.
 * loadExisting reapplies biome and spawn flags for saved states whose level is positive.
 */
package games.dmg.spigotbase;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Biome;

final class PocketBaseWorldService {
    private static final int PLATFORM_Y = 64;
    private static final String WORLD_PREFIX = "spigot_base_pocket_";

    private final Server server;
    private final PluginSettingsProvider settings;
    private final PocketBasePolicy policy;
    private final Function<PocketBaseBiome, Biome> biomeResolver;
    /**
     * Filled only as worlds pass through ensureWorld, so a world not touched since this service
     * was built has no entry yet.
     */
    private final Map<UUID, UUID> ownersByWorld = new HashMap<>();

    PocketBaseWorldService(Server server, PluginSettingsProvider settings) {
        // The default resolver looks biomes up in the server registry; the three-argument
        // constructor lets another resolver be passed in.
        this(server, settings, biome -> resolveBiome(server, biome));
    }

    PocketBaseWorldService(
        Server server,
        PluginSettingsProvider settings,
        Function<PocketBaseBiome, Biome> biomeResolver
    ) {
        this.server = server;
        this.settings = settings;
        this.policy = new PocketBasePolicy(settings);
        this.biomeResolver = biomeResolver;
    }

    void loadExisting(Map<UUID, PocketBaseState> states) {
        for (PocketBaseState state : states.values()) {
            // Level 0 states have no platform and are skipped; setBiome repaints the whole square
            // because it passes previousLevel 0 to applyBiome.
            if (state.level() > 0) {
                setBiome(state.ownerId(), state.level(), state.biome());
                setMobSpawning(
                    state.ownerId(),
                    state.hostileMobSpawningEnabled(),
                    state.passiveMobSpawningEnabled()
                );
            }
        }
    }

    World expand(UUID ownerId, int previousLevel, int newLevel) {
        return expand(ownerId, previousLevel, newLevel, PocketBaseBiome.THE_VOID);
    }

    World expand(UUID ownerId, int previousLevel, int newLevel, PocketBaseBiome biome) {
        World world = ensureWorld(ownerId);
        // Squares are centred on the origin with half-open bounds, e.g. size 16 gives half 8 and
        // x, z from -8 to 7; previousLevel 0 means nothing exists yet, so the whole square is
        // filled.
        int newHalfSize = policy.size(newLevel) / 2;
        int previousHalfSize = previousLevel == 0 ? 0 : policy.size(previousLevel) / 2;
        for (int x = -newHalfSize; x < newHalfSize; x++) {
            for (int z = -newHalfSize; z < newHalfSize; z++) {
                // Columns inside the previous square already hold blocks and are left alone, so
                // only the new border ring is placed.
                boolean previouslyUnlocked =
                    previousLevel > 0
                        && x >= -previousHalfSize
                        && x < previousHalfSize
                        && z >= -previousHalfSize
                        && z < previousHalfSize;
                if (previouslyUnlocked) {
                    continue;
                }
                // Three dirt layers at y 61 to 63 go under the grass at 64; passing false to
                // setType skips physics updates.
                for (int y = PLATFORM_Y - 3; y < PLATFORM_Y; y++) {
                    world.getBlockAt(x, y, z).setType(Material.DIRT, false);
                }
                world.getBlockAt(x, PLATFORM_Y, z).setType(Material.GRASS_BLOCK, false);
            }
        }
        applyBiome(world, previousLevel, newLevel, biome);
        // Runs only on the first expansion, so the portal and spawn are set up once; spawn (0, 65,
        // 5) is the block that arrival centres on.
        if (previousLevel == 0) {
            createReturnPortal(world);
            world.setSpawnLocation(0, PLATFORM_Y + 1, 5);
        }
        world.save();
        return world;
    }

    Optional<UUID> ownerForWorld(UUID worldId) {
        return Optional.ofNullable(ownersByWorld.get(worldId));
    }

    World world(UUID ownerId) {
        return ensureWorld(ownerId);
    }

    void setMobSpawning(UUID ownerId, boolean hostileEnabled, boolean passiveEnabled) {
        ensureWorld(ownerId).setSpawnFlags(hostileEnabled, passiveEnabled);
    }

    void setBiome(UUID ownerId, int level, PocketBaseBiome biome) {
        World world = ensureWorld(ownerId);
        applyBiome(world, 0, level, biome);
        world.save();
    }

    Location arrival(UUID ownerId) {
        // The 0.5 offsets put the player in the middle of that block, facing yaw 180.
        return new Location(ensureWorld(ownerId), 0.5, PLATFORM_Y + 1, 5.5, 180f, 0f);
    }

    PocketPortalLocation returnPortal(UUID ownerId) {
        World world = ensureWorld(ownerId);
        // These values must match the ones in createReturnPortal, or returnPortalIsIntact would
        // inspect blocks other than the frame that was built.
        return new PocketPortalLocation(
            world.getUID(),
            world.getName(),
            -2,
            PLATFORM_Y + 1,
            0,
            PocketPortalAxis.X
        );
    }

    boolean returnPortalIsIntact(UUID ownerId, PocketPortalLocation portal) {
        World world = ensureWorld(ownerId);
        // A portal recorded in another world is never reported intact.
        if (!portal.worldId().equals(world.getUID())) {
            return false;
        }
        // The frame material is read at check time, so after the setting changes an older frame no
        // longer matches.
        Material frame = Material.matchMaterial(settings.current().pocketBasePortalFrameMaterial());
        return PocketPortalGeometry.frameBlocks(portal).stream().allMatch(position ->
            world.getBlockAt(position.x(), position.y(), position.z()).getType() == frame
        );
    }

    private World ensureWorld(UUID ownerId) {
        String name = worldName(ownerId);
        World world = server.getWorld(name);
        boolean created = world == null;
        if (created) {
            // New worlds use the void generator without structures, and spawn flags are turned off
            // below so mobs stay off until setMobSpawning enables them.
            WorldCreator creator = new WorldCreator(NamespacedKey.minecraft(name))
                .environment(World.Environment.NORMAL)
                .generator(new VoidPocketChunkGenerator())
                .generateStructures(false);
            world = server.createWorld(creator);
        }
        // Covers a failed createWorld, which can return null.
        if (world == null) {
            throw new IllegalStateException("Could not create Pocket Base world " + name);
        }
        if (created) {
            world.setSpawnFlags(false, false);
        }
        // Written on every call, so any world handed out by this service can be mapped back to its
        // owner.
        ownersByWorld.put(world.getUID(), ownerId);
        return world;
    }

    private void applyBiome(
        World world,
        int previousLevel,
        int newLevel,
        PocketBaseBiome selectedBiome
    ) {
        int newHalfSize = policy.size(newLevel) / 2;
        int previousHalfSize = previousLevel == 0 ? 0 : policy.size(previousLevel) / 2;
        // The resolver runs once per call, not once per cell.
        Biome biome = biomeResolver.apply(selectedBiome);
        // Biomes are stored per 4x4x4 cell, so one sample per cell is enough.
        for (int x = -newHalfSize; x < newHalfSize; x += 4) {
            for (int z = -newHalfSize; z < newHalfSize; z += 4) {
                boolean previouslyUnlocked =
                    previousLevel > 0
                        && x >= -previousHalfSize
                        && x < previousHalfSize
                        && z >= -previousHalfSize
                        && z < previousHalfSize;
                if (previouslyUnlocked) {
                    continue;
                }
                // Stepping by 4 from min to max height sets one sample per vertical cell, matching
                // the horizontal step.
                for (
                    int y = world.getMinHeight();
                    y < world.getMaxHeight();
                    y += 4
                ) {
                    world.setBiome(x, y, z, biome);
                }
            }
        }
    }

    private static Biome resolveBiome(Server server, PocketBaseBiome selectedBiome) {
        Registry<Biome> biomeRegistry = server.getRegistry(Biome.class);
        if (biomeRegistry == null) {
            throw new IllegalStateException("Biome registry is unavailable");
        }
        // getOrThrow throws if commandName is not a registered minecraft biome key.
        return biomeRegistry.getOrThrow(NamespacedKey.minecraft(selectedBiome.commandName()));
    }

    private void createReturnPortal(World world) {
        PocketPortalLocation portal = new PocketPortalLocation(
            world.getUID(),
            world.getName(),
            -2,
            PLATFORM_Y + 1,
            0,
            PocketPortalAxis.X
        );
        Material frame = Material.matchMaterial(settings.current().pocketBasePortalFrameMaterial());
        for (BlockPosition position : PocketPortalGeometry.frameBlocks(portal)) {
            world.getBlockAt(position.x(), position.y(), position.z()).setType(frame, false);
        }
    }

    private static String worldName(UUID ownerId) {
        // Dashes are stripped, so the name is the prefix followed by 32 hex characters.
        return WORLD_PREFIX + ownerId.toString().replace("-", "");
    }
}
