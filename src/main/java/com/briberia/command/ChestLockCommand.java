/*
 * Handles /chestlock for a player: it checks the name, finds the chest in the player's line of
 * sight within 5 blocks, and refuses a name the player already uses. It then inspects each block
 * position of that chest and stops at the first one that is already locked. If nothing is locked,
 * it writes one lock record per position and stores the clicked position as the player's last
 * chest. The two static helpers answer lock status and access for other code: an unlocked chest
 * opens for anyone, and a locked one opens for its owner or for a player with permission on either
 * half.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestLockCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players pass, because the lock needs an owner UUID and a block found from the
        // player's view.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /chestlock <name>");
            return true;
        }

        // Arguments are joined with single spaces, so "/chestlock Ore Storage" gives the name "Ore
        // Storage"; arguments that are only blanks trim down to an empty name, which the next
        // check rejects.
        String chestName = String.join(" ", args).trim();
        if (chestName.isEmpty()) {
            player.sendMessage(ChatColor.RED + "Chest name cannot be empty.");
            return true;
        }

        // Get the chest the player is looking at
        Block hitBlock = ChestUtils.getTargetBlock(player, 5.0);
        if (hitBlock == null || !(hitBlock.getState() instanceof Chest)) {
            player.sendMessage(ChatColor.RED + "You must be looking at a chest to lock it.");
            return true;
        }

        LocationKey posKey = LocationKey.fromBlock(hitBlock);
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        UUID playerUUID = player.getUniqueId();
        String playerName = player.getName();

        // Logging happens before the duplicate-name and lock checks, so rejected attempts are
        // logged too.
        ActivityLogger.logCommand(player, "chestlock", chestName);

        // Check if player already has a chest with this name
        if (data.ownerHasChestName(playerUUID, chestName, null)) {
            player.sendMessage(ChatColor.RED + "You already have a chest named " +
                    ChatColor.YELLOW + chestName + ChatColor.RED +
                    ". Choose a different name.");
            return true;
        }

        // Get all chest positions (if it's a double chest)
        List<LocationKey> chestPositions = ChestUtils.getChestPositions(posKey);

        // Check if any of the chest's blocks are already locked
        for (LocationKey chestPos : chestPositions) {
            // The loop returns at the first locked position, so at most one lock record is
            // examined.
            if (!data.isLocked(chestPos)) {
                continue;
            }

            LockInfo info = data.getLockInfo(chestPos);
            // If the player already owns a lock on one half, any unlocked half gets a copy of the
            // same owner and name, so both halves end up with matching records, and no new lock is
            // created.
            if (info != null && info.getOwnerUUID().equals(playerUUID)) {
                for (LocationKey syncPos : chestPositions) {
                    if (!data.isLocked(syncPos)) {
                        data.lockChest(syncPos, info.getOwnerUUID(), info.getOwnerName(), info.getChestName());
                    }
                }
                player.sendMessage(ChatColor.YELLOW + "This chest is already locked by you.");
                return true;
            }

            // A locked position with no readable record still blocks the lock, and placeholders
            // are shown instead.
            String chestNameDisplay = (info != null && info.getChestName() != null)
                    ? info.getChestName()
                    : "Unnamed Chest";
            String ownerName = info != null ? info.getOwnerName() : "unknown";
            player.sendMessage(ChatColor.RED + "Chest " + ChatColor.YELLOW + chestNameDisplay +
                    ChatColor.RED + " is locked by " + ownerName + ".");
            return true;
        }

        // Lock all parts of the chest
        for (LocationKey chestPos : chestPositions) {
            data.lockChest(chestPos, playerUUID, playerName, chestName);
        }
        // The clicked position is stored, not whichever half of a double chest is chosen
        // elsewhere.
        data.setLastChest(playerUUID, posKey);

        player.sendMessage(ChatColor.GREEN + "Chest locked successfully as " + ChatColor.YELLOW + chestName + ChatColor.GREEN + "!\n" +
                ChatColor.GRAY + "Only you (and permitted players) can open it now.\n" +
                ChatColor.GRAY + "Use " + ChatColor.WHITE + "/chestpermission give <player> <chest name> " + ChatColor.GRAY + "to share access.");
        return true;
    }

    /**
     * Utility method to check if a chest is locked
     */
    public static boolean isLocked(LocationKey posKey) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        return ChestUtils.isLocked(data, posKey);
    }

    /**
     * Utility method to check if a player can access a locked chest
     */
    public static boolean canOpen(Player player, LocationKey posKey) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();

        // Checks run in order: unlocked, then missing record, then owner, then a grant on the
        // locked position, then a grant on the other half.
        if (!ChestUtils.isLocked(data, posKey)) {
            return true; // Not locked, anyone can open
        }

        LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
        // A locked chest whose record cannot be read is denied to everyone, including the owner.
        if (info == null) {
            return false;
        }

        // Owner can always open
        if (info.getOwnerUUID().equals(player.getUniqueId())) {
            return true;
        }

        // Grants are stored per position, so a grant on either half of a double chest opens the
        // chest from both sides.
        LocationKey lockedPos = ChestUtils.getLockedPos(data, posKey);
        if (lockedPos != null && data.hasPermission(player.getUniqueId(), lockedPos)) {
            return true;
        }

        LocationKey otherPos = ChestUtils.getOtherChestPos(posKey);
        // If there is no other half, getOtherChestPos returns null and access is denied.
        return otherPos != null && data.hasPermission(player.getUniqueId(), otherPos);
    }
}
