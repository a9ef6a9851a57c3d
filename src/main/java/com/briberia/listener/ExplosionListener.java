/*
 * Spares locked chests from explosions caused by entities and by blocks by removing them from the
 * event's block list before the blocks are destroyed; every other block in the blast is still
 * affected. Both handlers run at HIGH priority and skip events that are already cancelled.
 */
package com.briberia.listener;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.util.ChestUtils;

import org.bukkit.block.Chest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ExplosionListener implements Listener {
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // Each block is checked against its own position key, so a chest half survives only where
        // isLocked is true for that position.
        event.blockList().removeIf(block -> block.getState() instanceof Chest
                && ChestUtils.isLocked(data, LocationKey.fromBlock(block)));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        event.blockList().removeIf(block -> block.getState() instanceof Chest
                && ChestUtils.isLocked(data, LocationKey.fromBlock(block)));
    }
}
