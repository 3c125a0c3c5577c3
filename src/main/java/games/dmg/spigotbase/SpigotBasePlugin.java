/*
 * Builds and wires the plugin on enable. It first loads the validated settings, the YAML-backed
 * player, pocket-base and keystone-return stores, the pocket worlds and the keystone recipe. If
 * any of these fail, it logs the error, disables itself and stops. Otherwise it creates the
 * progression, bounds and teleport services, registers the listeners and command executors, and
 * schedules the repeating tasks on the server thread. On disable, it clears boss bars and granted
 * flight, cancels teleports and saves unsaved state. Each of these steps is guarded, because a
 * failed enable leaves fields null.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.time.Clock;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotBasePlugin extends JavaPlugin {
    private PluginSettingsProvider settingsProvider;
    private BaseStateManager stateManager;
    private BaseProgressListener progressListener;
    private BaseFlightController flightController;
    private BaseTeleportManager teleportManager;
    private PocketBaseManager pocketBaseManager;
    private PocketBaseController pocketBaseController;
    private PocketBaseKeystoneService keystoneService;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet, so the getConfig() call below
        // always has a file to read.
        saveDefaultConfig();
        // Everything that can throw is created inside this block. If it fails, no listeners,
        // commands or tasks are registered.
        try {
            // false returns only the top-level keys. Nested sections stay as section values for
            // PluginSettings.from to read.
            var values = getConfig().getValues(false);
            settingsProvider = new PluginSettingsProvider(
                    PluginSettingsValidator.validateMaterials(PluginSettings.from(values)));
            stateManager = new BaseStateManager(
                    new YamlBaseStateRepository(getDataFolder().toPath().resolve("state.yml")),
                    getLogger());
            var pocketStates = new PocketBaseStateManager(
                    new YamlPocketBaseRepository(getDataFolder().toPath().resolve("pocket-bases.yml")));
            pocketBaseManager = new PocketBaseManager(pocketStates,
                    new PocketBaseWorldService(getServer(), settingsProvider), settingsProvider);
            // Pocket worlds are loaded before the keystone service is created and before any
            // listener can receive events that involve them.
            pocketBaseManager.loadWorlds();
            var keystoneKey = new NamespacedKey(this, "pocket_base_keystone");
            keystoneService = new PocketBaseKeystoneService(getServer(), pocketBaseManager,
                    new KeystoneReturnStore(new YamlKeystoneReturnRepository(getDataFolder()
                    .toPath().resolve("keystone-returns.yml"))), keystoneKey, getLogger());
            keystoneService.registerRecipe();
        } catch (RuntimeException | IOException exception) {
            getLogger().log(Level.SEVERE, "Could not initialize Spigot Base", exception);
            // After disabling, the method returns early. The fields created later stay null, and
            // onDisable checks for that.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        var baseService = new BaseService(settingsProvider);
        var progressionService = new BaseProgressionService(settingsProvider);
        var secondaryProgressionService = new SecondaryProgressionService(settingsProvider);
        var teleportProgressionService = new TeleportProgressionService(settingsProvider);
        // A single bounds service instance is shared by the listener, the flight, pocket-base and
        // border controllers, and the overlay task. All of them therefore measure base areas the
        // same way.
        var boundsService = new BaseBoundsService(settingsProvider);
        progressListener = new BaseProgressListener(this, stateManager,
                progressionService, secondaryProgressionService,
                teleportProgressionService, new SpawnableOverlayProgressionService(settingsProvider),
                boundsService, settingsProvider);
        flightController = new BaseFlightController(getServer(), stateManager,
                secondaryProgressionService, boundsService, settingsProvider, pocketBaseManager,
                getLogger());
        var visitorPolicy = new VisitorPolicy();
        teleportManager = new BaseTeleportManager(this, stateManager,
                new TeleportPolicy(settingsProvider), visitorPolicy,
                new SafeBaseDestination(), Clock.systemUTC());
        pocketBaseController = new PocketBaseController(getServer(), stateManager, boundsService,
                pocketBaseManager, settingsProvider, getLogger(), flightController);

        getServer().getPluginManager().registerEvents(progressListener, this);
        getServer().getPluginManager().registerEvents(flightController, this);
        getServer().getPluginManager().registerEvents(teleportManager, this);
        getServer().getPluginManager().registerEvents(pocketBaseController, this);
        getServer().getPluginManager().registerEvents(keystoneService, this);
        // Each command must be declared in plugin.yml. Otherwise the command helper fails with a
        // clear message instead of throwing a NullPointerException later.
        command("setbase").setExecutor(new SetBaseCommand(stateManager, baseService,
                Clock.systemUTC(), pocketBaseController));
        command("base").setExecutor(new BaseCommand(teleportManager));
        var settingsCommand = new BaseSettingsCommand(stateManager, settingsProvider,
                flightController, pocketBaseManager);
        command("basesettings").setExecutor(settingsCommand);
        command("basesettings").setTabCompleter(settingsCommand);
        var goToBaseCommand = new GoToBaseCommand(stateManager, teleportManager);
        command("gotobase").setExecutor(goToBaseCommand);
        command("gotobase").setTabCompleter(goToBaseCommand);
        var adminCommand = new BaseAdminCommand(this, stateManager,
                new AdminProgressionService(settingsProvider), settingsProvider);
        command("baseadmin").setExecutor(adminCommand);
        command("baseadmin").setTabCompleter(adminCommand);
        // The navigation, border and overlay tasks first run after 10 ticks and then every 10
        // ticks, which is twice a second at the nominal 20 ticks per second.
        getServer().getScheduler().runTaskTimer(
                this,
                new BaseNavigationController(getServer(), stateManager, settingsProvider),
                10L,
                10L);
        getServer().getScheduler().runTaskTimer(
                this,
                new BaseBorderController(getServer(), stateManager, boundsService),
                10L,
                10L);
        getServer().getScheduler().runTaskTimer(
                this,
                new SpawnableOverlayController(getServer(), stateManager, boundsService,
                        settingsProvider),
                10L,
                10L);
        // Flight and pocket-base checks run twice as often, every 5 ticks.
        getServer().getScheduler().runTaskTimer(this, flightController, 5L, 5L);
        getServer().getScheduler().runTaskTimer(this, pocketBaseController, 5L, 5L);
        // Dirty state is saved every 600 ticks, which is about every 30 seconds at 20 ticks per
        // second. onDisable saves once more.
        getServer().getScheduler().runTaskTimer(this, stateManager::saveIfDirty, 600L, 600L);
        getLogger().info("Spigot Base enabled.");
    }

    @Override
    public void onDisable() {
        // Each cleanup step is skipped when its object was never created, for example after an
        // enable that failed.
        if (progressListener != null) {
            progressListener.removeAllBossBars();
        }
        if (flightController != null) {
            flightController.removeAllGrantedFlight();
        }
        if (teleportManager != null) {
            teleportManager.cancelAll();
        }
        if (stateManager != null) {
            stateManager.saveIfDirty();
        }
    }

    /**
     * Other code calls this to read the current settings. It fails quickly if the plugin never
     * enabled successfully.
     */
    PluginSettings settings() {
        if (settingsProvider == null) {
            throw new IllegalStateException("Plugin settings are unavailable");
        }
        return settingsProvider.current();
    }

    private PluginCommand command(String name) {
        // getCommand returns null for a name that is missing from plugin.yml. This turns that case
        // into an error that names the command.
        return Objects.requireNonNull(getCommand(name),
                "Missing command metadata for " + name);
    }
}
