/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import standin.StandInInventory;

/** Two paired chests; their inventory is the left half's slots, then the right half's. */
public class DoubleChest implements InventoryHolder {
    private final Chest left;
    private final Chest right;
    private final Inventory inventory;

    public DoubleChest(Chest left, Chest right) {
        this.left = left;
        this.right = right;
        this.inventory = new StandInInventory(this, (StandInInventory) left.getBlockInventory(),
                (StandInInventory) right.getBlockInventory());
    }

    public InventoryHolder getLeftSide() { return left; }

    public InventoryHolder getRightSide() { return right; }

    @Override
    public Inventory getInventory() { return inventory; }
}
