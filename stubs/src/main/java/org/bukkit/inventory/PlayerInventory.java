// Stand-in for the Paper API: a player's inventory: 36 storage slots (0-8 the hot bar), the chestplate and the held slot.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack chestplate;
    private int heldSlot;
    public ItemStack[] getStorageContents() { return slots.clone(); }
    public ItemStack getItemInMainHand() { return slots[heldSlot] == null ? new ItemStack(Material.AIR, 0) : slots[heldSlot]; }
    public int getHeldItemSlot() { return heldSlot; }
    public ItemStack getChestplate() { return chestplate; }
    public void setChestplate(ItemStack item) { chestplate = copy(item); }
    /**
     * Empties only the 36 storage slots and leaves the chestplate set, unlike Bukkit, whose
     * clear() on a player inventory also empties the armour slots.
     */
    public void clear() { Arrays.fill(slots, null); }

    public void setStorageContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected 36 or less");
        }
        for (int index = 0; index < slots.length; index++) {
            slots[index] = index < items.length ? copy(items[index]) : null;
        }
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            // A null item fails here with a NullPointerException, whereas Bukkit rejects it first
            // with an IllegalArgumentException.
            int remaining = items[index].getAmount();
            for (int slot = 0; slot < 2 * slots.length && remaining > 0; slot++) {
                ItemStack present = slots[slot % slots.length];
                boolean fits = slot < slots.length ? present != null && present.isSimilar(items[index]) : present == null;
                int now = present == null ? 0 : present.getAmount();
                int moved = fits ? Math.min(remaining, items[index].getMaxStackSize() - now) : 0;
                if (moved > 0) {
                    slots[slot % slots.length] = copy(items[index], now + moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                leftover.put(index, copy(items[index], remaining));
            }
        }
        return leftover;
    }

    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            int remaining = items[index].getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(items[index])) {
                    int taken = Math.min(remaining, slots[slot].getAmount());
                    remaining -= taken;
                    slots[slot] = copy(slots[slot], slots[slot].getAmount() - taken);
                }
            }
            if (remaining > 0) {
                leftover.put(index, copy(items[index], remaining));
            }
        }
        return leftover;
    }

    public boolean contains(Material material, int amount) {
        return Arrays.stream(slots).filter(item -> item != null && item.getType() == material).mapToInt(ItemStack::getAmount).sum() >= amount;
    }

    private static ItemStack copy(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    private static ItemStack copy(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy(copy);
    }
}
