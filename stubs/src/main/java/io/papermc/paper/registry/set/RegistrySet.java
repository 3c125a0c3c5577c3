// Stand-in for the Paper API: a set of registry values.
package io.papermc.paper.registry.set;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.registry.RegistryKey;

public interface RegistrySet<T> {
    static <T> RegistryValueSet<T> valueSet(RegistryKey<T> registryKey, Iterable<? extends T> values) {
        List<T> list = new ArrayList<>();
        values.forEach(list::add);
        return new RegistryValueSet<>(registryKey, List.copyOf(list));
    }
}
