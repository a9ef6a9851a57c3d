/*
 * Handles the chest unlock command for players. With no arguments it targets the chest the player
 * is looking at within 5 blocks; otherwise it joins the arguments into a chest name and looks that
 * name up among the player's own chests. Both paths check that the chest is locked and that the
 * lock's owner UUID equals the player's before calling ChestUtils.unlockChestPair on the plugin's
 * shared data. Every branch returns true, so Bukkit never shows the command's usage text.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestUnlockCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length == 0) {
            return unlockLookedChest(player);
        }

        // Multi-word names are rebuilt with single spaces, so arguments {"Iron", "Vault"} become
        // "Iron Vault".
        String name = String.join(" ", args).trim();
        return unlockByName(player, name);
    }

    private boolean unlockLookedChest(Player owner) {
        Block targetBlock = ChestUtils.getTargetBlock(owner, 5.0);

        if (targetBlock == null || !(targetBlock.getState() instanceof Chest)) {
            owner.sendMessage(ChatColor.RED + "You must be looking at a locked chest.");
            return true;
        }

        LocationKey pos = LocationKey.fromBlock(targetBlock);
        // Logging happens before the lock and owner checks, so refused attempts are recorded as
        // well.
        ActivityLogger.logCommand(owner, "chestunlock", "look");
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        if (!ChestUtils.isLocked(data, pos)) {
            owner.sendMessage(ChatColor.RED + "This chest is not locked.");
            return true;
        }

        LockInfo info = ChestUtils.getLockInfoForChest(data, pos);
        if (info == null || !info.getOwnerUUID().equals(owner.getUniqueId())) {
            owner.sendMessage(ChatColor.RED + "You are not the owner of this chest.");
            return true;
        }

        ChestUtils.unlockChestPair(data, pos);
        owner.sendMessage(ChatColor.GREEN + "Chest unlocked.");
        return true;
    }

    private boolean unlockByName(Player owner, String name) {
        if (name.isEmpty()) {
            owner.sendMessage(ChatColor.RED + "Chest name cannot be empty.");
            return true;
        }

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // The lookup is scoped to this player's UUID, so another player's chest with the same name
        // is never found here.
        LocationKey pos = data.getPosForOwnerAndName(owner.getUniqueId(), name);
        if (pos == null) {
            owner.sendMessage(ChatColor.RED + "No chest named " + ChatColor.YELLOW + name + ChatColor.RED + " found for you.");
            return true;
        }
        ActivityLogger.logCommand(owner, "chestunlock", name + " " + pos.toShortString());

        // A stored name can point at a block that is no longer a chest; its lock record is cleared
        // through unlockChestPair before the player is told.
        if (!ChestUtils.isChestPresent(pos)) {
            ChestUtils.unlockChestPair(data, pos);
            owner.sendMessage(ChatColor.RED + "That chest no longer exists.");
            return true;
        }

        if (!ChestUtils.isLocked(data, pos)) {
            owner.sendMessage(ChatColor.RED + "This chest is not locked.");
            return true;
        }

        LockInfo info = ChestUtils.getLockInfoForChest(data, pos);
        if (info == null || !info.getOwnerUUID().equals(owner.getUniqueId())) {
            owner.sendMessage(ChatColor.RED + "You are not the owner of this chest.");
            return true;
        }

        // A lock with no stored name compares as "Unnamed Chest", and the check ignores case, so
        // "iron vault" matches "Iron Vault".
        String displayName = info.getChestName() == null ? "Unnamed Chest" : info.getChestName();
        if (!displayName.equalsIgnoreCase(name)) {
            owner.sendMessage(ChatColor.RED + "Chest name does not match. Found " + ChatColor.YELLOW + displayName + ChatColor.RED + ".");
            return true;
        }

        ChestUtils.unlockChestPair(data, pos);
        owner.sendMessage(ChatColor.GREEN + "Chest unlocked.");
        return true;
    }
}
