/*
 * Tells a player the position of the chest the plugin data records as their last one, or that none
 * is recorded yet. Each use by a player is logged before the lookup result is checked, and senders
 * who are not players are turned away.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.util.ActivityLogger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LastChestCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        LocationKey lastChest = data.getLastChest(player.getUniqueId());
        // Logged even when no chest is found.
        ActivityLogger.logCommand(player, "lastchestplaced", "");

        if (lastChest == null) {
            player.sendMessage(ChatColor.RED + "No last chest found yet.");
            return true;
        }

        player.sendMessage(ChatColor.GREEN + "Your last chest is at " + ChatColor.YELLOW + lastChest.toShortString());
        return true;
    }
}
