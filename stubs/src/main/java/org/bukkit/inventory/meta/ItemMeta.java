// Stand-in for the Paper API: an item's display name and persistent data.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Paper's ItemMeta is an interface with far more data; this class keeps only a name and a
 * container.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private PersistentDataContainer container = new PersistentDataContainer();
    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public PersistentDataContainer getPersistentDataContainer() { return container; }
    @Override public boolean equals(Object other) { return other instanceof ItemMeta that && Objects.equals(displayName, that.displayName) && container.equals(that.container); }
    @Override public int hashCode() { return Objects.hash(displayName, container); }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.container = container.copy();
        return copy;
    }
}
