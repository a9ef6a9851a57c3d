/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    /** The stack in that slot, or null when it is empty. */
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /** Every slot in order, null for an empty one. */
    ItemStack[] getContents();

    InventoryHolder getHolder();
}
