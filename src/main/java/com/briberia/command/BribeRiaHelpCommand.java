/*
 * Handles /chestguardhelp by sending any sender, console included, a fixed three-page list of the
 * plugin's commands. With no argument it shows an index of the pages. With an argument it parses a
 * page number, and anything outside 1–3 falls back to that index.
 */
package com.briberia.command;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BribeRiaHelpCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Calling the command with no arguments shows the index rather than page 1.
        if (args.length == 0) {
            return showMainHelp(sender);
        }

        int page;
        try {
            // Only the first argument is read and any extra ones are ignored.
            page = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            // A non-numeric argument such as "abc" becomes page 1. A numeric but out-of-range
            // value such as 7 still reaches showPageHelp and falls through to the index.
            page = 1;
        }

        return showPageHelp(sender, page);
    }

    private boolean showMainHelp(CommandSender sender) {
        // Sent as a single message, with the embedded newlines splitting it into separate chat
        // lines.
        sender.sendMessage(ChatColor.GOLD + "=== BribeRia Help ===\n" +
                ChatColor.YELLOW + "/chestguardhelp 1 " + ChatColor.GRAY + "- Chest locking and basic commands\n" +
                ChatColor.YELLOW + "/chestguardhelp 2 " + ChatColor.GRAY + "- Chest management commands\n" +
                ChatColor.YELLOW + "/chestguardhelp 3 " + ChatColor.GRAY + "- Item transfer and info commands");
        // Every path returns true, so Bukkit never prints the command's usage text.
        return true;
    }

    private boolean showPageHelp(CommandSender sender, int page) {
        if (page == 1) {
            sender.sendMessage(ChatColor.GOLD + "=== BribeRia Help - Page 1/3 ===\n\n" +
                    ChatColor.YELLOW + "/chestlock <name> " + ChatColor.GRAY + "- Lock a chest by looking at it\n" +
                    ChatColor.YELLOW + "/chestunlock [name] " + ChatColor.GRAY + "- Unlock a chest (look or by name)\n" +
                    ChatColor.YELLOW + "/chestpermission give|remove <playername> <chest name> " + ChatColor.GRAY + "- Manage permissions\n" +
                    ChatColor.YELLOW + "/chestsearch <name> " + ChatColor.GRAY + "- Search for your locked chests\n" +
                    ChatColor.YELLOW + "/chestitems [name] " + ChatColor.GRAY + "- Show items in chest (look or by name)");
            return true;
        } else if (page == 2) {
            sender.sendMessage(ChatColor.GOLD + "=== BribeRia Help - Page 2/3 ===\n\n" +
                    ChatColor.YELLOW + "/chestdetails [name] " + ChatColor.GRAY + "- Show chest owner and status (look or by name)\n" +
                    ChatColor.YELLOW + "/chestrename <old name> <new name> " + ChatColor.GRAY + "- Rename a chest by name\n" +
                    ChatColor.YELLOW + "/chesttrustlist <chestname> " + ChatColor.GRAY + "- List who has access\n" +
                    ChatColor.YELLOW + "/chestactivity " + ChatColor.GRAY + "- View recent activity log\n" +
                    ChatColor.YELLOW + "/lastchestplaced " + ChatColor.GRAY + "- Show last placed chest coordinates");
            return true;
        } else if (page == 3) {
            sender.sendMessage(ChatColor.GOLD + "=== BribeRia Help - Page 3/3 ===\n\n" +
                    ChatColor.YELLOW + "/itemtake [x y z] [all|item amount] " + ChatColor.GRAY + "- Select items from chest (look or x y z)\n" +
                    ChatColor.YELLOW + "/itemtransfer [x y z] " + ChatColor.GRAY + "- Transfer selected items to chest (look or x y z)\n" +
                    ChatColor.YELLOW + "/transfer confirm|deny " + ChatColor.GRAY + "- Confirm or deny transfer request");
            return true;
        }

        // Page 0, negative pages and pages above 3 all end here and show the index instead.
        return showMainHelp(sender);
    }
}
