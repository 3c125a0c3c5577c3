// Stand-in for the Paper API: a registry of keyed values.
package org.bukkit;

import java.util.NoSuchElementException;

public interface Registry<T> {
    T get(NamespacedKey key);

    default T getOrThrow(NamespacedKey key) {
        T value = get(key);
        if (value == null) {
            throw new NoSuchElementException("No value for " + key + " in " + this);
        }
        return value;
    }
}
