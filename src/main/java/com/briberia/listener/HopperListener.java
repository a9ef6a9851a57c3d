/*
 * Stops automated item transfer into or out of locked chests. A move is cancelled when either the
 * source or the destination inventory belongs to a locked chest, and an item pickup is cancelled
 * when the picking-up inventory does. Both handlers run at HIGH priority and skip events that are
 * already cancelled.
 */
package com.briberia.listener;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.util.ChestUtils;

import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.InventoryHolder;

public class HopperListener implements Listener {
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // Checking both ends blocks hoppers from pulling items out of a locked chest as well as
        // pushing items in.
        if (isHolderLocked(event.getSource().getHolder(), data) || isHolderLocked(event.getDestination().getHolder(), data)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        if (isHolderLocked(event.getInventory().getHolder(), data)) {
            event.setCancelled(true);
        }
    }

    private boolean isHolderLocked(InventoryHolder holder, BribeRiaData data) {
        if (holder instanceof Chest chest) {
            return ChestUtils.isLocked(data, LocationKey.fromBlock(chest.getBlock()));
        }
        // For a double chest either half being locked counts for the whole inventory, so a lock
        // stored on only one half still blocks transfers.
        if (holder instanceof DoubleChest doubleChest) {
            if (doubleChest.getLeftSide() instanceof Chest left && ChestUtils.isLocked(data, LocationKey.fromBlock(left.getBlock()))) {
                return true;
            }
            if (doubleChest.getRightSide() instanceof Chest right && ChestUtils.isLocked(data, LocationKey.fromBlock(right.getBlock()))) {
                return true;
            }
        }
        // Holders that are neither a Chest nor a DoubleChest are never treated as locked.
        return false;
    }
}
