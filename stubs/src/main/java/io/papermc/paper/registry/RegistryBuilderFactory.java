// Stand-in for the Paper API: gives a builder for a registry entry.
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B> {
    B empty();
}
