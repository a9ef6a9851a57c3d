/*
 * Stops players other than the lock owner from opening, damaging, breaking or extending a locked
 * chest. Each handler runs at LOWEST priority, so its cancellation is already set before handlers
 * at later priorities see the event. Refused actions resend the chest blocks to the player. An
 * owner breaking their own locked chest removes the lock from both halves through unlockChestPair.
 */
package com.briberia.listener;

import com.briberia.BribeRiaPlugin;
import com.briberia.command.ChestLockCommand;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ChestUtils;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class ChestProtectionListener implements Listener {
    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockDamage(BlockDamageEvent event) {
        Block block = event.getBlock();
        if (!(block.getState() instanceof Chest)) {
            return;
        }
        LocationKey posKey = LocationKey.fromBlock(block);
        if (!ChestLockCommand.isLocked(posKey)) {
            return;
        }
        Player player = event.getPlayer();
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
        // Damage is cancelled when the lock record is missing, the player is absent, or the player
        // is not the owner; only the owner may start mining a locked chest.
        if (info == null || player == null || !info.getOwnerUUID().equals(player.getUniqueId())) {
            event.setCancelled(true);
            if (player != null) {
                resyncChestBlocks(player, posKey);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null || !(block.getState() instanceof Chest)) {
            return;
        }
        Player player = event.getPlayer();
        LocationKey posKey = LocationKey.fromBlock(block);
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // Every right-click on a chest is stored as the player's last chest, locked or not,
            // before any lock check.
            data.setLastChest(player.getUniqueId(), posKey);
            // Opening is refused when the chest is locked and canOpen rejects the player; the
            // owner name falls back to "unknown" when no lock record is found.
            if (ChestLockCommand.isLocked(posKey) && !ChestLockCommand.canOpen(player, posKey)) {
                LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
                String ownerName = info != null ? info.getOwnerName() : "unknown";
                String chestName = info != null && info.getChestName() != null ? info.getChestName() : "Unnamed Chest";
                player.sendMessage(ChatColor.RED + "Chest " + ChatColor.YELLOW + chestName + ChatColor.RED +
                        " is locked by " + ChatColor.YELLOW + ownerName + ChatColor.RED + ".");
                event.setCancelled(true);
                // Alongside cancelling, both block use and item use are denied, so neither opening
                // the chest nor using the held item goes through.
                event.setUseInteractedBlock(Event.Result.DENY);
                event.setUseItemInHand(Event.Result.DENY);
                resyncChestBlocks(player, posKey);
            }
        } else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // Left-clicks are checked too, so non-owners are warned and stopped as soon as they
            // start hitting the chest.
            if (ChestLockCommand.isLocked(posKey)) {
                LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
                if (info == null || !info.getOwnerUUID().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "This chest is locked! Only the owner can break it.");
                    event.setCancelled(true);
                    event.setUseInteractedBlock(Event.Result.DENY);
                    event.setUseItemInHand(Event.Result.DENY);
                    resyncChestBlocks(player, posKey);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!(block.getState() instanceof Chest)) {
            return;
        }
        LocationKey posKey = LocationKey.fromBlock(block);
        if (!ChestLockCommand.isLocked(posKey)) {
            return;
        }
        Player player = event.getPlayer();
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
        // The damage-time owner rule is applied again here, so a break that reaches this event is
        // still stopped for non-owners.
        if (info == null || player == null || !info.getOwnerUUID().equals(player.getUniqueId())) {
            event.setCancelled(true);
            if (player != null) {
                player.sendMessage(ChatColor.RED + "This chest is locked! Only the owner can break it.");
                resyncChestBlocks(player, posKey);
            }
            return;
        }
        // Reached only when the owner breaks the chest; the lock record for both halves is removed
        // so no lock remains on the emptied positions.
        ChestUtils.unlockChestPair(data, posKey);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        if (!(block.getState() instanceof Chest)) {
            return;
        }
        Player player = event.getPlayer();
        // getOtherChestBlock yields the neighbouring chest the new one would join; a null result
        // means a single chest, which needs no check.
        Block otherBlock = ChestUtils.getOtherChestBlock(block);
        if (otherBlock == null) {
            return;
        }
        LocationKey otherKey = LocationKey.fromBlock(otherBlock);
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        if (ChestLockCommand.isLocked(otherKey)) {
            LockInfo info = ChestUtils.getLockInfoForChest(data, otherKey);
            // Attaching is allowed when the neighbour's lock record is missing or belongs to the
            // placer.
            if (info != null && !info.getOwnerUUID().equals(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "You cannot attach a chest to another player's locked chest!");
                event.setCancelled(true);
            }
        }
    }

    // Resends the real chest blocks so the client does not show a broken or opened chest
    private void resyncChestBlocks(Player player, LocationKey posKey) {
        if (player == null || posKey == null) {
            return;
        }
        // Both halves of a double chest are resent so neither shows out of step with the server.
        List<LocationKey> positions = ChestUtils.getChestPositions(posKey);
        for (LocationKey key : positions) {
            Block b = key.toBlock();
            if (b != null) {
                player.sendBlockChange(b.getLocation(), b.getBlockData());
            }
        }
    }
}
