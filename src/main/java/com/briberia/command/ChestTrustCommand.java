/*
 * Lists the players granted access to one of the sender's chests. The arguments may be a chest
 * name or "list" followed by a chest name. The chest is found by owner and name.
 * listTrustedPlayers then checks, in order, that the block still exists (pruning the record if
 * not), that it is locked, that the sender owns the lock record and that the stored name matches.
 * It then merges the grants from every half and prints one name per player.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestTrustCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player owner)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length == 0) {
            owner.sendMessage(ChatColor.RED + "Usage: /chesttrustlist <chestname>");
            return true;
        }

        String name;
        // "list" is dropped only when more words follow, so "list" on its own is looked up as a
        // chest named "list".
        if (args[0].equalsIgnoreCase("list") && args.length > 1) {
            name = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
        } else {
            name = String.join(" ", args).trim();
        }

        if (name.isEmpty()) {
            owner.sendMessage(ChatColor.RED + "Chest name cannot be empty.");
            return true;
        }

        // The label actually used is logged, lowercased, so different labels leave different log
        // entries.
        ActivityLogger.logCommand(owner, label.toLowerCase(), name);
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        LocationKey posKey = data.getPosForOwnerAndName(owner.getUniqueId(), name);
        if (posKey == null) {
            owner.sendMessage(ChatColor.RED + "No chest named " +
                    ChatColor.YELLOW + name + ChatColor.RED +
                    " found for you.");
            return true;
        }

        return listTrustedPlayers(owner, posKey, name);
    }

    private boolean listTrustedPlayers(Player owner, LocationKey posKey, String name) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // A record whose chest block is gone is unlocked here, before the other checks.
        if (!ChestUtils.isChestPresent(posKey)) {
            ChestUtils.unlockChestPair(data, posKey);
            owner.sendMessage(ChatColor.RED + "That chest no longer exists.");
            return true;
        }

        if (!ChestUtils.isLocked(data, posKey)) {
            owner.sendMessage(ChatColor.RED + "That chest is not locked.");
            return true;
        }

        LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
        // Ownership is checked again against the record found through ChestUtils, not the one that
        // matched the name lookup.
        if (info == null || !info.getOwnerUUID().equals(owner.getUniqueId())) {
            owner.sendMessage(ChatColor.RED + "You are not the owner of that chest.");
            return true;
        }

        String chestName = info.getChestName() == null ? "Unnamed Chest" : info.getChestName();
        // The match ignores case; a record with no name is compared as "Unnamed Chest".
        if (!chestName.equalsIgnoreCase(name)) {
            owner.sendMessage(ChatColor.RED + "Chest name does not match. Found " +
                    ChatColor.YELLOW + chestName + ChatColor.RED + ".");
            return true;
        }

        // A set merges the grants from both halves, so a player granted on both appears once.
        Set<UUID> trusted = new HashSet<>();
        for (LocationKey chestPos : ChestUtils.getChestPositions(posKey)) {
            trusted.addAll(data.getPermissions(chestPos));
        }
        if (trusted.isEmpty()) {
            owner.sendMessage(ChatColor.YELLOW + "No trusted players for this chest.");
            return true;
        }

        StringBuilder output = new StringBuilder(ChatColor.GREEN + "Trusted players:");
        for (UUID uuid : trusted) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            // Falls back to the UUID text when the server has no name for that player.
            String playerName = offlinePlayer.getName() != null ? offlinePlayer.getName() : uuid.toString();
            output.append("\n")
                    .append(ChatColor.GRAY).append("- ")
                    .append(playerName);
        }
        owner.sendMessage(output.toString());
        return true;
    }
}
