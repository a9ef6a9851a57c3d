/*
 * Handles /chestrename <old name> <new name>, where either name may contain spaces.
 * parseRenameRequest picks the split point by testing candidate old names against the sender's
 * chests; if none matches, it falls back to using the first word as the old name. The command then
 * resolves that chest, refuses a new name the sender already uses on another chest, and renames
 * every position of the chest.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestRenameCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player owner)) {
            sender.sendMessage("This command can only be used in a server world.");
            return true;
        }

        // At least one word is needed for each name.
        if (args.length < 2) {
            owner.sendMessage(ChatColor.RED + "Use " +
                    ChatColor.YELLOW + "/chestrename <old name> <new name>" + ChatColor.RED + ".");
            return true;
        }

        // Null comes back only when the fallback split leaves one side empty.
        RenameRequest renameRequest = parseRenameRequest(owner, args);
        if (renameRequest == null) {
            owner.sendMessage(ChatColor.RED + "Use " +
                    ChatColor.YELLOW + "/chestrename <old name> <new name>" + ChatColor.RED + ".");
            return true;
        }

        String oldName = renameRequest.oldName();
        String newName = renameRequest.newName();

        // Logged before the lookup, so renames of unknown chests are recorded as well.
        ActivityLogger.logCommand(owner, "chestrename", oldName + " -> " + newName);

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();

        LocationKey posKey = data.getPosForOwnerAndName(owner.getUniqueId(), oldName);
        if (posKey == null) {
            owner.sendMessage(ChatColor.RED + "No chest named " +
                    ChatColor.YELLOW + oldName + ChatColor.RED +
                    " found for you.");
            return true;
        }

        // Check if player already has a chest with the new name
        if (!newName.equalsIgnoreCase(oldName) && data.ownerHasChestName(owner.getUniqueId(), newName, posKey)) {
            owner.sendMessage(ChatColor.RED + "You already own another chest named " +
                    ChatColor.YELLOW + newName + ChatColor.RED +
                    ". Choose a different name.");
            return true;
        }

        // One successful renameChest on any half is enough to report success.
        boolean renamed = false;
        for (LocationKey chestPos : ChestUtils.getChestPositions(posKey)) {
            if (data.renameChest(chestPos, newName)) {
                renamed = true;
            }
        }

        if (renamed) {
            owner.sendMessage(ChatColor.GREEN + "Chest renamed to " + ChatColor.YELLOW + newName + ChatColor.GREEN + ".");
        } else {
            owner.sendMessage(ChatColor.RED + "Failed to rename chest.");
        }
        return true;
    }

    private static RenameRequest parseRenameRequest(Player owner, String[] args) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();

        // Split points are tried from the right, so the longest old name is tried first. Example:
        // args [Ore, Box, New] first tries "Ore Box" -> "New", then "Ore" -> "Box New", and
        // returns the first pair whose old name is one of the owner's chests.
        for (int i = args.length - 1; i >= 1; i--) {
            String oldName = String.join(" ", Arrays.copyOfRange(args, 0, i)).trim();
            String newName = String.join(" ", Arrays.copyOfRange(args, i, args.length)).trim();
            // Blank argument tokens can make one side empty after trimming; such splits are
            // skipped.
            if (oldName.isEmpty() || newName.isEmpty()) {
                continue;
            }

            if (data.getPosForOwnerAndName(owner.getUniqueId(), oldName) != null) {
                return new RenameRequest(oldName, newName);
            }
        }

        // With no matching split, the first word becomes the old name, and the caller then reports
        // that no chest was found.
        String oldName = args[0].trim();
        String newName = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
        if (oldName.isEmpty() || newName.isEmpty()) {
            return null;
        }
        return new RenameRequest(oldName, newName);
    }

    private record RenameRequest(String oldName, String newName) {
    }
}
