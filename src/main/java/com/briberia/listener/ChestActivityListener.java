/*
 * Reports to a locked chest's owner what other players took from or put into it. Opening a locked
 * chest stores a snapshot of its stacks keyed by the viewer's UUID. Closing the inventory or
 * quitting consumes that snapshot, re-reads the chest and compares per-material totals before and
 * after. Each net change becomes a chat alert to the owner, if online, and an entry in the
 * activity log. Changing worlds discards the snapshot, so nothing is reported for that session.
 */
package com.briberia.listener;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class ChestActivityListener implements Listener {
    /**
     * One pending snapshot per viewing player; opening another chest before closing replaces the
     * earlier entry.
     */
    private final Map<UUID, ChestSnapshot> snapshots = new ConcurrentHashMap<>();

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        InventoryHolder holder = event.getInventory().getHolder();
        LocationKey posKey = null;
        // A double chest is keyed by its left half so both halves share one position key; other
        // holders leave posKey null and are ignored.
        if (holder instanceof Chest chest) {
            posKey = LocationKey.fromBlock(chest.getBlock());
        } else if (holder instanceof DoubleChest doubleChest
                && doubleChest.getLeftSide() instanceof Chest leftChest) {
            posKey = LocationKey.fromBlock(leftChest.getBlock());
        }
        if (posKey == null) {
            return;
        }
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // Only locked chests with a lock record are tracked, so unlocked chests never produce
        // alerts.
        if (!ChestUtils.isLocked(data, posKey)) {
            return;
        }
        LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
        if (info == null) {
            return;
        }
        // getChestEntities supplies one or two chest halves, and the snapshot concatenates their
        // slots in that order.
        List<Chest> chests = ChestUtils.getChestEntities(posKey);
        if (chests.isEmpty()) {
            return;
        }
        // Remember the contents at open time so changes can be reported on close
        List<ItemStack> snapshot = new ArrayList<>();
        for (Chest chestPart : chests) {
            for (ItemStack item : chestPart.getBlockInventory().getContents()) {
                // Empty slots become AIR placeholders and real stacks are cloned, so later changes
                // to the live inventory cannot alter the stored counts.
                snapshot.add(item != null ? item.clone() : new ItemStack(Material.AIR));
            }
        }
        // Owner and name are captured now, so the alert goes to whoever owned the chest when it
        // was opened.
        snapshots.put(player.getUniqueId(), new ChestSnapshot(posKey, info.getOwnerUUID(), info.getChestName(), snapshot));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        handleClose(player);
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        snapshots.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Quitting is handled like closing, so changes made just before disconnecting are still
        // reported.
        handleClose(event.getPlayer());
    }

    private void handleClose(Player player) {
        // remove makes the snapshot single-use; a close with no matching open, such as for an
        // unlocked chest or a non-chest inventory, ends here.
        ChestSnapshot snapshot = snapshots.remove(player.getUniqueId());
        if (snapshot == null) {
            return;
        }
        // The owner's own changes are never reported.
        if (snapshot.ownerUUID.equals(player.getUniqueId())) {
            return;
        }
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // If the chest was unlocked while open, nothing is reported.
        if (!ChestUtils.isLocked(data, snapshot.pos)) {
            return;
        }
        List<Chest> chests = ChestUtils.getChestEntities(snapshot.pos);
        if (chests.isEmpty()) {
            return;
        }
        // Comparison is by material totals only, ignoring slots and item metadata, so rearranging
        // stacks or swapping two stacks of the same material yields no alert.
        Map<Material, Integer> before = countItems(snapshot.items);
        Map<Material, Integer> after = new HashMap<>();
        for (Chest chest : chests) {
            for (ItemStack stack : chest.getBlockInventory().getContents()) {
                if (stack == null || stack.getType().isAir()) {
                    continue;
                }
                after.merge(stack.getType(), stack.getAmount(), Integer::sum);
            }
        }
        // Items whose count dropped were taken
        for (Map.Entry<Material, Integer> entry : before.entrySet()) {
            // Example: 10 cobblestone before and 7 after gives removed 3; a material absent
            // afterwards counts as 0, so taking all 5 torches reports 5.
            int remaining = after.getOrDefault(entry.getKey(), 0);
            int removed = entry.getValue() - remaining;
            if (removed <= 0) {
                continue;
            }
            // A single item reads "stone"; several read like "3 x stone".
            String itemLabel = removed == 1 ? getItemName(entry.getKey()) : removed + " x " + getItemName(entry.getKey());
            String chestName = snapshot.chestName == null ? "Unnamed Chest" : snapshot.chestName;
            String coords = formatCoordinates(snapshot.pos);
            String message = ChatColor.GOLD + "[BribeRia Alert] "
                    + ChatColor.YELLOW + player.getName()
                    + ChatColor.RED + " took "
                    + ChatColor.GREEN + itemLabel
                    + ChatColor.RED + " from your "
                    + ChatColor.YELLOW + chestName
                    + ChatColor.GRAY + " [" + coords + "]";
            // Offline owners get no chat message, but the change is still logged below.
            Player ownerPlayer = Bukkit.getPlayer(snapshot.ownerUUID);
            if (ownerPlayer != null && ownerPlayer.isOnline()) {
                ownerPlayer.sendMessage(message);
            }
            ActivityLogger.log(snapshot.ownerUUID, player.getName() + " took " + itemLabel + " from " + chestName + " [" + coords + "]");
        }
        // Items whose count grew were put in
        for (Map.Entry<Material, Integer> entry : after.entrySet()) {
            // Materials new to the chest start from 0, so adding 4 oak planks where there were
            // none reports "4 x oak planks".
            int previousCount = before.getOrDefault(entry.getKey(), 0);
            int added = entry.getValue() - previousCount;
            if (added <= 0) {
                continue;
            }
            String itemLabel = added == 1 ? getItemName(entry.getKey()) : added + " x " + getItemName(entry.getKey());
            String chestName = snapshot.chestName == null ? "Unnamed Chest" : snapshot.chestName;
            String coords = formatCoordinates(snapshot.pos);
            String message = ChatColor.GOLD + "[BribeRia Alert] "
                    + ChatColor.YELLOW + player.getName()
                    + ChatColor.GREEN + " put "
                    + ChatColor.GREEN + itemLabel
                    + ChatColor.GREEN + " into your "
                    + ChatColor.YELLOW + chestName
                    + ChatColor.GRAY + " [" + coords + "]";
            Player ownerPlayer = Bukkit.getPlayer(snapshot.ownerUUID);
            if (ownerPlayer != null && ownerPlayer.isOnline()) {
                ownerPlayer.sendMessage(message);
            }
            ActivityLogger.log(snapshot.ownerUUID, player.getName() + " put " + itemLabel + " into " + chestName + " [" + coords + "]");
        }
    }

    /**
     * Sums amounts per material, skipping null and air entries such as the placeholders added at
     * open time.
     */
    private Map<Material, Integer> countItems(List<ItemStack> stacks) {
        Map<Material, Integer> counts = new HashMap<>();
        for (ItemStack stack : stacks) {
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            counts.merge(stack.getType(), stack.getAmount(), Integer::sum);
        }
        return counts;
    }

    private String getItemName(Material material) {
        // Turns the enum constant name into lower-case words, e.g. DIAMOND_SWORD becomes "diamond
        // sword".
        return material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    private String formatCoordinates(LocationKey posKey) {
        // A double chest shows both halves' coordinates joined by " & "; otherwise only the key's
        // own position is shown.
        List<LocationKey> positions = ChestUtils.getChestPositions(posKey);
        if (positions.size() == 2) {
            return positions.get(0).toShortString() + " & " + positions.get(1).toShortString();
        }
        return posKey.toShortString();
    }

    /**
     * Holds the chest key, owner UUID, chest name (may be null, shown as "Unnamed Chest") and the
     * cloned contents taken at open time.
     */
    private record ChestSnapshot(LocationKey pos, UUID ownerUUID, String chestName, List<ItemStack> items) {
    }
}
