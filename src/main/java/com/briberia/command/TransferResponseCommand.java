/*
 * Handles a player's reply to a pending transfer request, reading either "confirm|deny" or
 * "response confirm|deny" from the arguments. The request is looked up in TransferRequestStore
 * under the replying player's UUID and comes in two kinds. Approving a source-selection request
 * marks the requester's stored selection as approved. Approving a destination request runs
 * ItemTransferCommand.executeTransfer with that selection and the pending target position, but
 * only once the source owner has approved the selection, so source approval has to come first.
 */
package com.briberia.command;

import com.briberia.util.ActivityLogger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TransferResponseCommand implements CommandExecutor {
    /**
     * Every path returns true, so Bukkit never prints the command's own usage text; the messages
     * sent here stand in for it.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders are turned away because pending requests are stored
        // per player UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /transfer confirm|deny or /transfer response confirm|deny");
            return true;
        }

        String decision;
        // In the "response" form the decision is the second argument: "/transfer response Deny"
        // gives "deny", while "/transfer Confirm" gives "confirm". Any further arguments are
        // ignored.
        if (args[0].equalsIgnoreCase("response")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /transfer response confirm|deny");
                return true;
            }
            decision = args[1].toLowerCase();
        } else {
            decision = args[0].toLowerCase();
        }

        if (decision.equals("confirm")) {
            return confirm(player);
        }
        if (decision.equals("deny")) {
            return deny(player);
        }
        player.sendMessage(ChatColor.RED + "Usage: /transfer confirm|deny or /transfer response confirm|deny");
        return true;
    }

    private boolean confirm(Player player) {
        // Requests are keyed by the player who must answer, not by the requester, whose UUID is
        // carried inside the request.
        TransferRequestStore.PendingRequest pending = TransferRequestStore.getPending(player.getUniqueId());
        if (pending == null) {
            player.sendMessage(ChatColor.RED + "No pending transfer request.");
            return true;
        }
        if (pending.isExpired()) {
            // An expired request is dropped on confirm so it cannot be answered again, a selection
            // request with its waiting selection, and the requester is told.
            TransferRequestStore.removePending(player.getUniqueId());
            if (pending.type() == TransferRequestStore.RequestType.SOURCE_SELECTION) {
                TransferRequestStore.removeSelection(pending.requesterUUID());
            }
            player.sendMessage(ChatColor.RED + "Transfer request expired.");
            ItemTransferCommand.messageRequester(pending.requesterUUID(), ChatColor.YELLOW + "Transfer request expired.");
            return true;
        }

        // The request is removed before the selection checks below, so a confirm that then fails
        // because the selection is gone or unapproved still uses it up.
        TransferRequestStore.removePending(player.getUniqueId());

        if (pending.type() == TransferRequestStore.RequestType.SOURCE_SELECTION) {
            TransferRequestStore.Selection selection = TransferRequestStore.getSelection(pending.requesterUUID());
            if (selection == null) {
                player.sendMessage(ChatColor.RED + "Selection no longer exists.");
                return true;
            }
            // The selection is stored again with its approved flag set, replacing the old value
            // under the requester's UUID.
            TransferRequestStore.putSelection(selection.requesterUUID(), selection.withSourceApproved(true));
            player.sendMessage(ChatColor.GREEN + "Selection approved.");
            ItemTransferCommand.messageRequester(pending.requesterUUID(), ChatColor.GREEN + "Source owner approved. You can transfer now.");
            ActivityLogger.log(pending.requesterUUID(), "Selection approved by " + player.getName());
            return true;
        }

        TransferRequestStore.Selection selection = TransferRequestStore.getSelection(pending.requesterUUID());
        if (selection == null) {
            player.sendMessage(ChatColor.RED + "Selection no longer exists.");
            ItemTransferCommand.messageRequester(pending.requesterUUID(), ChatColor.RED + "Selection no longer exists.");
            return true;
        }
        // A destination owner who confirms before the source owner has approved gets only a
        // waiting message, and the request removed above is not restored.
        if (!selection.sourceApproved()) {
            player.sendMessage(ChatColor.YELLOW + "Waiting for source owner approval.");
            ItemTransferCommand.messageRequester(pending.requesterUUID(), ChatColor.YELLOW + "Waiting for source owner approval.");
            return true;
        }

        ItemTransferCommand.TransferResult result = ItemTransferCommand.executeTransfer(
                pending.requesterUUID(),
                selection,
                pending.targetPos()
        );

        // Result notice, cooldown and approval message reach the requester only while online; the
        // owners are notified and the selection removed in either case.
        Player requester = Bukkit.getPlayer(pending.requesterUUID());
        if (requester != null && requester.isOnline()) {
            ItemTransferCommand.notifyRequester(requester, result, selection.sourcePos(), pending.targetPos());
            TransferRequestStore.setCooldown(pending.requesterUUID());
            requester.sendMessage(ChatColor.GREEN + "Transfer approved by destination owner.");
        }

        ItemTransferCommand.notifyOwners(result, selection.sourcePos(), pending.targetPos());
        // With the selection removed, a later destination confirm for the same requester finds
        // none and stops at the check above.
        TransferRequestStore.removeSelection(pending.requesterUUID());
        player.sendMessage(ChatColor.GREEN + "Transfer confirmed.");
        return true;
    }

    private boolean deny(Player player) {
        // Deny makes no expiry check, so an expired request is still removed and the requester is
        // told it was denied.
        TransferRequestStore.PendingRequest pending = TransferRequestStore.getPending(player.getUniqueId());
        if (pending == null) {
            player.sendMessage(ChatColor.RED + "No pending transfer request.");
            return true;
        }

        TransferRequestStore.removePending(player.getUniqueId());

        // Denying a selection request discards the selection; denying a destination request below
        // leaves the selection stored.
        if (pending.type() == TransferRequestStore.RequestType.SOURCE_SELECTION) {
            TransferRequestStore.removeSelection(pending.requesterUUID());
            player.sendMessage(ChatColor.YELLOW + "Selection request denied.");
            ItemTransferCommand.messageRequester(pending.requesterUUID(), ChatColor.RED + "Selection denied by source owner.");
            ActivityLogger.log(pending.requesterUUID(), "Selection denied by " + player.getName());
            return true;
        }

        player.sendMessage(ChatColor.YELLOW + "Transfer request denied.");
        ItemTransferCommand.messageRequester(pending.requesterUUID(), ChatColor.RED + "Transfer denied by destination owner.");
        ActivityLogger.log(pending.requesterUUID(), "Transfer denied by " + player.getName());
        return true;
    }
}
