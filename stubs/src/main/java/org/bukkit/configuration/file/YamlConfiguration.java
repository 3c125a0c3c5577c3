// Stand-in for the Paper API: YAML configuration over SnakeYAML; nested maps become sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setWidth(Integer.MAX_VALUE);
        Map<String, Object> values = toMap();
        return values.isEmpty() ? "" : new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options).dump(values);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            // Comments are dropped when loading here, whereas Bukkit's YamlConfiguration keeps
            // them by default and writes them back on save.
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(exception.getMessage(), exception);
        }
        if (loaded != null && !(loaded instanceof Map<?, ?>)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        clear();
        ((Map<?, ?>) (loaded == null ? Map.of() : loaded)).forEach((key, value) -> {
            if (value instanceof Map<?, ?> section) {
                createSection(key.toString(), section);
            } else {
                set(key.toString(), value);
            }
        });
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(file);
        } catch (FileNotFoundException ignored) {
            // a missing file reads as empty
        } catch (IOException | InvalidConfigurationException exception) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return configuration;
    }
}
