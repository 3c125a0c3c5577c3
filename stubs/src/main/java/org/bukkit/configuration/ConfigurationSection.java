// Stand-in for the Paper API: a section of configuration values addressed by dotted paths, with optional defaults.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    /**
     * Seen only by the section it was set on, whereas Bukkit looks defaults up from the root by
     * full path, so child sections see them too.
     */
    private ConfigurationSection defaults;
    public Object get(String path) { return get(path, null); }
    public Set<String> getKeys(boolean deep) { return getValues(deep).keySet(); }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection section ? section : null; }
    public ConfigurationSection createSection(String path) { return createSection(path, Map.of()); }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return get(path) instanceof Object value ? value.toString() : def; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0.0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    public void setDefaults(ConfigurationSection section) { defaults = section; }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value = dot < 0 ? map.get(path)
                : map.get(path.substring(0, dot)) instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
        // The defaults win over an explicit def here; in Bukkit get(path, def) returns def without
        // consulting the defaults.
        if (value == null && defaults != null) {
            value = defaults.get(path);
        }
        return value == null ? def : value;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0 && value == null) {
            map.remove(path);
        } else if (dot < 0) {
            map.put(path, value);
        } else {
            String head = path.substring(0, dot);
            // Setting null under a missing parent creates that parent here; Bukkit leaves the tree
            // as it was.
            if (!(map.get(head) instanceof ConfigurationSection)) {
                map.put(head, new ConfigurationSection());
            }
            ((ConfigurationSection) map.get(head)).set(path.substring(dot + 1), value);
        }
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            values.put(key, value);
            if (deep && value instanceof ConfigurationSection section) {
                section.getValues(true).forEach((child, childValue) -> values.put(key + "." + child, childValue));
            }
        });
        return values;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                section.createSection(key.toString(), child);
            } else {
                section.set(key.toString(), value);
            }
        });
        return section;
    }

    protected void clear() { map.clear(); }

    protected Map<String, Object> toMap() {
        Map<String, Object> plain = new LinkedHashMap<>();
        map.forEach((key, value) -> plain.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return plain;
    }
}
