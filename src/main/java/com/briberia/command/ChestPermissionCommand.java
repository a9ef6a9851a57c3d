/*
 * Handles /chestpermission give|remove <player> <chest name> for the sender's own chests. It
 * resolves the target from the typed name and joins the rest of the arguments into the chest name.
 * It then finds the chest the sender owns under that name and adds or removes the target's UUID on
 * each locked position of that chest. Finally it tells the owner, and the target if they are
 * online, what changed.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestPermissionCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player owner)) {
            sender.sendMessage("This command can only be run by a player.");
            return true;
        }

        if (args.length < 3) {
            owner.sendMessage(ChatColor.RED + "Usage: /chestpermission give|remove <playername> <chest_name>");
            return true;
        }

        // Lowercasing makes the action case-insensitive, so "GIVE" is accepted.
        String action = args[0].toLowerCase(); // "give" or "remove"
        if (!action.equals("give") && !action.equals("remove")) {
            owner.sendMessage(ChatColor.RED + "Usage: /chestpermission give|remove <playername> <chest_name>");
            return true;
        }

        String targetName = args[1];
        // Looking up by name can return a player object even for a name this server has never
        // seen, so the next check rejects a result that has no name and has never played.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        if (target == null || (target.getName() == null && !target.hasPlayedBefore())) {
            owner.sendMessage(ChatColor.RED + "Player not found: " + targetName);
            return true;
        }

        StringBuilder sb = new StringBuilder();
        // Everything after the player name is the chest name, so "give Steve Ore Storage" targets
        // the chest "Ore Storage".
        for (int i = 2; i < args.length; i++) {
            sb.append(args[i]).append(" ");
        }
        String chestName = sb.toString().trim();
        if (chestName.isEmpty()) {
            owner.sendMessage(ChatColor.RED + "Chest name cannot be empty.");
            return true;
        }

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // Logged before the chest lookup, so grants to unknown chest names are recorded as well.
        ActivityLogger.logCommand(owner, "chestpermission", chestName + " " + action + " " + targetName);

        LocationKey posKey = data.getPosForOwnerAndName(owner.getUniqueId(), chestName);
        if (posKey == null) {
            owner.sendMessage(ChatColor.RED + "No chest named " +
                    ChatColor.YELLOW + chestName + ChatColor.RED +
                    " found for you.");
            return true;
        }

        // The change is applied to every locked half, matching canOpen, which accepts a grant on
        // either half; unlocked positions get no permission entry.
        for (LocationKey chestPos : ChestUtils.getChestPositions(posKey)) {
            if (!data.isLocked(chestPos)) {
                continue;
            }

            if ("give".equals(action)) {
                data.addPermission(chestPos, target.getUniqueId());
            } else {
                data.removePermission(chestPos, target.getUniqueId());
            }
        }

        // If the server has no stored name for the target, the name as typed is shown.
        String displayName = target.getName() != null ? target.getName() : targetName;
        if ("give".equals(action)) {
            owner.sendMessage(ChatColor.GREEN + "Granted chest access to " + ChatColor.YELLOW + displayName);
            // Offline targets get no message.
            if (target.isOnline() && target.getPlayer() != null) {
                target.getPlayer().sendMessage(ChatColor.GREEN + "You were granted access to a locked chest.");
            }
        } else {
            owner.sendMessage(ChatColor.GREEN + "Removed chest access from " + ChatColor.YELLOW + displayName);
            if (target.isOnline() && target.getPlayer() != null) {
                target.getPlayer().sendMessage(ChatColor.RED + "Your access to a locked chest was removed.");
            }
        }

        return true;
    }
}
