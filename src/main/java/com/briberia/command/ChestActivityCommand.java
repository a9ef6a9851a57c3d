/*
 * Shows a player the newest entries of their own activity log, read from the shared activity store
 * by their UUID. Console senders are refused.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaActivityData;
import com.briberia.util.ActivityLogger;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestActivityCommand implements CommandExecutor {
    /**
     * Caps how many lines go into one chat message; older entries are dropped, not paged.
     */
    private static final int MAX_DISPLAY = 20;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            ActivityLogger.logCommand(player, "chestactivity", "");
            BribeRiaActivityData data = BribeRiaPlugin.getInstance().getActivityData();
            List<String> entries = data.getEntries(player.getUniqueId());
            if (entries.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "No activity recorded yet.");
                return true;
            }
            int total = entries.size();
            // Only the last MAX_DISPLAY entries are shown. For example, with 35 entries start is
            // 15 and indices 15–34 are printed, while with 8 entries start clamps to 0.
            int start = Math.max(0, total - MAX_DISPLAY);
            StringBuilder output = new StringBuilder(ChatColor.GREEN + "Your recent activity:");
            for (int i = start; i < total; i++) {
                output.append("\n")
                        .append(ChatColor.GRAY)
                        .append("- ")
                        .append(entries.get(i));
            }
            // The footer appears only when entries were cut off, e.g. "Showing last 20 of 35
            // entries."
            if (total > MAX_DISPLAY) {
                output.append("\n")
                        .append(ChatColor.GRAY)
                        .append("Showing last ")
                        .append(MAX_DISPLAY)
                        .append(" of ")
                        .append(total)
                        .append(" entries.");
            }
            player.sendMessage(output.toString());
            return true;
        }
        sender.sendMessage("This command can only be used by players.");
        return true;
    }
}
