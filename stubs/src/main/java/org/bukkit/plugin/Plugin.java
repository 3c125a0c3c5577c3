// Stand-in for the Paper API: a plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Paper's Plugin declares many more methods.
 */
public interface Plugin {
    Server getServer();
    String getName();
    File getDataFolder();
    Logger getLogger();
    FileConfiguration getConfig();
    boolean isEnabled();
}
