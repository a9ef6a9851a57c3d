/*
 * Serves two commands from one executor, chosen by the label used: "chestlists" lists every chest
 * the sender owns, and any other label searches the sender's chest names by a case-insensitive
 * substring. Both scan all lock records and keep only the sender's. A record whose chest block is
 * gone is set aside as stale, and double-chest halves are collapsed to one canonical position so
 * each chest is listed once. After the scan, stale records are unlocked through ChestUtils, even
 * when nothing matched.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestSearchCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        // For chestlists the arguments are ignored.
        if (label.equalsIgnoreCase("chestlists")) {
            return listChests(player);
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /chestsearch <name>");
            return true;
        }

        // The query is lowercased with Locale.ROOT, so "ORE" matches "Ore Storage" whatever the
        // server's default locale is.
        String query = String.join(" ", args).trim().toLowerCase(Locale.ROOT);
        return searchChest(player, query);
    }

    private boolean searchChest(Player player, String query) {
        // Arguments that are only blanks trim to an empty query.
        if (query.isEmpty()) {
            player.sendMessage(ChatColor.RED + "Chest name cannot be empty.");
            return true;
        }

        ActivityLogger.logCommand(player, "chestsearch", query);
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        StringBuilder output = new StringBuilder(ChatColor.GREEN + "Matching chests:");
        int matches = 0;
        List<LocationKey> stale = new ArrayList<>();
        Set<LocationKey> seen = new HashSet<>();

        for (Map.Entry<LocationKey, LockInfo> entry : data.getLockedChests().entrySet()) {
            LockInfo info = entry.getValue();
            if (!info.getOwnerUUID().equals(player.getUniqueId())) {
                continue;
            }

            LocationKey entryPos = entry.getKey();
            // Stale positions are collected and unlocked after the loop rather than during it,
            // because the loop is still iterating the map returned by getLockedChests.
            if (!ChestUtils.isChestPresent(entryPos)) {
                stale.add(entryPos);
                continue;
            }

            LocationKey canonical = ChestUtils.getCanonicalPos(entryPos);
            // Both halves map to the same canonical position, so the second half is skipped, and
            // the name shown comes from whichever half is met first.
            if (!seen.add(canonical)) {
                continue;
            }

            String chestName = info.getChestName() == null ? "Unnamed Chest" : info.getChestName();
            // Matching is a plain substring test, so "ore" matches "Ore Storage" and "More Ores".
            if (!chestName.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }

            matches++;
            output.append("\n")
                    .append(ChatColor.GRAY).append("- ")
                    .append(ChatColor.YELLOW).append(chestName)
                    .append(ChatColor.GRAY).append(" @ ").append(canonical.toShortString());
        }

        if (!stale.isEmpty()) {
            // Pruning runs whether or not anything matched, so every search also cleans up the
            // sender's stale records.
            for (LocationKey pos : stale) {
                ChestUtils.unlockChestPair(data, pos);
            }
        }

        if (matches == 0) {
            player.sendMessage(ChatColor.YELLOW + "No matching chests found.");
            return true;
        }

        player.sendMessage(output.toString());
        return true;
    }

    /**
     * Uses the same owner filter, stale pruning and half de-duplication as searchChest, but
     * without a name filter.
     */
    private boolean listChests(Player player) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        StringBuilder output = new StringBuilder(ChatColor.GREEN + "Your locked chests:");
        int count = 0;
        List<LocationKey> stale = new ArrayList<>();
        Set<LocationKey> seen = new HashSet<>();

        // Logged with an empty argument, because the listing takes none.
        ActivityLogger.logCommand(player, "chestlists", "");

        for (Map.Entry<LocationKey, LockInfo> entry : data.getLockedChests().entrySet()) {
            LockInfo info = entry.getValue();
            if (!info.getOwnerUUID().equals(player.getUniqueId())) {
                continue;
            }

            LocationKey entryPos = entry.getKey();
            if (!ChestUtils.isChestPresent(entryPos)) {
                stale.add(entryPos);
                continue;
            }

            LocationKey canonical = ChestUtils.getCanonicalPos(entryPos);
            if (!seen.add(canonical)) {
                continue;
            }

            String chestName = info.getChestName() == null ? "Unnamed Chest" : info.getChestName();
            count++;
            output.append("\n")
                    .append(ChatColor.GRAY).append("- ")
                    .append(ChatColor.YELLOW).append(chestName)
                    .append(ChatColor.GRAY).append(" @ ").append(canonical.toShortString());
        }

        if (!stale.isEmpty()) {
            for (LocationKey pos : stale) {
                ChestUtils.unlockChestPair(data, pos);
            }
        }

        if (count == 0) {
            player.sendMessage(ChatColor.YELLOW + "You have no locked chests.");
            return true;
        }

        player.sendMessage(output.toString());
        return true;
    }
}
