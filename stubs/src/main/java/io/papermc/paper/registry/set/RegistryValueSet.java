// Stand-in for the Paper API: a registry set holding its values directly.
package io.papermc.paper.registry.set;

import java.util.List;

import io.papermc.paper.registry.RegistryKey;

public record RegistryValueSet<T>(RegistryKey<T> registryKey, List<T> values) implements RegistrySet<T> {
}
