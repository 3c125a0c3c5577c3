// Stand-in for the Paper API: a plug-in's main class: its data folder, config.yml with the jar's as defaults, commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import paperstandin.LineLogger;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private String name;
    private String version;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server running, File folder, String pluginName, String pluginVersion) {
        server = running;
        dataFolder = folder;
        name = pluginName;
        version = pluginVersion;
        logger = new LineLogger(name, server::print);
    }

    public void onEnable() { }
    public void onDisable() { }
    @Override public final Server getServer() { return server; }
    @Override public final String getName() { return name; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public String toString() { return name + " v" + version; }

    public final void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            if (value) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public PluginCommand getCommand(String commandName) {
        PluginCommand command = server.getPluginCommand(commandName);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                YamlConfiguration defaults = new YamlConfiguration();
                defaults.loadFromString(in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
                config.setDefaults(defaults);
            } catch (IOException | InvalidConfigurationException exception) {
                logger.log(Level.SEVERE, "Cannot load the default config.yml", exception);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config to " + new File(dataFolder, "config.yml"), exception);
        }
    }

    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // A jar without config.yml is passed over silently here, while Bukkit's
            // saveDefaultConfig goes through saveResource, which throws when the embedded resource
            // is missing.
            if (in != null && !target.exists()) {
                Files.createDirectories(dataFolder.toPath());
                Files.copy(in, target.toPath());
            }
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + target, exception);
        }
    }
}
