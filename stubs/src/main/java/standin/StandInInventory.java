/* Part of the stand-in for the Paper server: not the real server, a plain one that lets BribeRia run. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Slots held in one or more parts: a double chest's inventory is its halves' parts, shared with them. */
public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final List<ItemStack[]> parts = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, int size) {
        this.holder = holder;
        parts.add(new ItemStack[size]);
    }

    public StandInInventory(InventoryHolder holder, StandInInventory... halves) {
        this.holder = holder;
        for (StandInInventory half : halves) parts.addAll(half.parts);
    }

    @Override
    public int getSize() {
        return parts.stream().mapToInt(p -> p.length).sum();
    }

    @Override
    public ItemStack getItem(int slot) {
        for (ItemStack[] part : parts) {
            if (slot < part.length) return part[slot];
            slot -= part.length;
        }
        throw new IndexOutOfBoundsException(slot);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        for (ItemStack[] part : parts) {
            if (slot < part.length) {
                // The stack itself is stored, so later changes to it show in the slot; Paper
                // stores a copy.
                part[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
                return;
            }
            slot -= part.length;
        }
        throw new IndexOutOfBoundsException(slot);
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] all = new ItemStack[getSize()];
        for (int i = 0; i < all.length; i++) all[i] = getItem(i);
        return all;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** Adds up to amount plain items, topping up like stacks first; returns how many went in. */
    public int add(Material type, int amount) {
        return add(type, amount, null);
    }

    /** The same with that item data (null for none): they stack only with items that carry the same. */
    public int add(Material type, int amount, ItemMeta meta) {
        ItemStack like = new ItemStack(type);
        like.setItemMeta(meta);
        int left = amount;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < getSize() && left > 0; i++) {
                ItemStack stack = getItem(i);
                if (pass == 0 && like.isSimilar(stack)) {
                    int put = Math.min(left, type.getMaxStackSize() - stack.getAmount());
                    stack.setAmount(stack.getAmount() + Math.max(put, 0));
                    left -= Math.max(put, 0);
                } else if (pass == 1 && stack == null) {
                    int put = Math.min(left, type.getMaxStackSize());
                    ItemStack placed = like.clone();
                    placed.setAmount(put);
                    setItem(i, placed);
                    left -= put;
                }
            }
        }
        return amount - left;
    }

    /** Takes up to amount items of that type; returns how many came out. */
    public int remove(Material type, int amount) {
        int left = amount;
        for (int i = 0; i < getSize() && left > 0; i++) {
            ItemStack stack = getItem(i);
            if (stack == null || stack.getType() != type) continue;
            int take = Math.min(left, stack.getAmount());
            stack.setAmount(stack.getAmount() - take);
            if (stack.getAmount() == 0) setItem(i, null);
            left -= take;
        }
        return amount - left;
    }
}
