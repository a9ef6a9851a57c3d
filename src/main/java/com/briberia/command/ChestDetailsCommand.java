/*
 * Reports a chest's name, lock status, owner and coordinates. The chest is found either from the
 * block the player looks at within 5 blocks or from one of the player's own chest names. Both
 * routes meet in showDetailsAtPosition. That method drops lock data for chests that no longer
 * exist, then reads lock info through ChestUtils so that a double chest shows both halves. No
 * canOpen check is made on this path.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChestDetailsCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 0) {
                return showDetailsLooked(player);
            }
            // The arguments are rejoined with single spaces so multi-word names such as "my loot
            // chest" resolve.
            String name = String.join(" ", args).trim();
            return showDetailsByName(player, name);
        }

        sender.sendMessage("This command can only be used by players.");
        return true;
    }

    private boolean showDetailsLooked(Player player) {
        Block hitBlock = ChestUtils.getTargetBlock(player, 5.0);
        // A null block means nothing was hit within range; the getState() test rejects any block
        // that isn't a chest.
        if (hitBlock == null || !(hitBlock.getState() instanceof Chest)) {
            player.sendMessage(ChatColor.RED + "You must be looking at a chest.");
            return true;
        }

        LocationKey posKey = LocationKey.fromBlock(hitBlock);
        ActivityLogger.logCommand(player, "chestdetails", "look");
        // Passing null as the expected name turns off the name-match check, since a chest picked
        // by looking needs no name confirmation.
        return showDetailsAtPosition(player, posKey, null);
    }

    private boolean showDetailsByName(Player player, String name) {
        // Reached when every argument is blank, because the joined text is trimmed.
        if (name.isEmpty()) {
            player.sendMessage(ChatColor.RED + "Chest name cannot be empty.");
            return true;
        }

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // The lookup is scoped to the sender's UUID, so only the player's own chest names resolve.
        LocationKey posKey = data.getPosForOwnerAndName(player.getUniqueId(), name);
        if (posKey == null) {
            player.sendMessage(
                    ChatColor.RED + "No chest named " + ChatColor.YELLOW + name + ChatColor.RED + " found for you."
            );
            return true;
        }

        ActivityLogger.logCommand(player, "chestdetails", name + " " + posKey.toShortString());
        return showDetailsAtPosition(player, posKey, name);
    }

    private boolean showDetailsAtPosition(Player player, LocationKey posKey, String expectedName) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();

        // Stored lock data can outlive the block; unlocking the pair here keeps the store in step
        // with the world before anything is reported.
        if (!ChestUtils.isChestPresent(posKey)) {
            ChestUtils.unlockChestPair(data, posKey);
            player.sendMessage(ChatColor.RED + "That chest no longer exists.");
            return true;
        }

        LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
        // Having lock info is not enough to count as locked; isLocked is also consulted, so an
        // entry can exist and still show as Unlocked.
        boolean locked = info != null && ChestUtils.isLocked(data, posKey);
        String chestName = info != null && info.getChestName() != null ? info.getChestName() : "Unnamed Chest";
        String ownerName = info != null ? info.getOwnerName() : "none";

        // The name check applies only to by-name lookups of locked chests and ignores case, so
        // "Loot" matches "loot".
        if (expectedName != null && locked && !chestName.equalsIgnoreCase(expectedName)) {
            player.sendMessage(
                    ChatColor.RED + "Chest name does not match. Found " + ChatColor.YELLOW + chestName + ChatColor.RED + "."
            );
            return true;
        }

        List<LocationKey> chestPositions = ChestUtils.getChestPositions(posKey);
        String positionLabel;
        // Two positions mean a double chest and both coordinates are listed; otherwise the single
        // given position is used.
        if (chestPositions.size() == 2) {
            positionLabel = chestPositions.get(0).toShortString() + " & " + chestPositions.get(1).toShortString();
        } else {
            positionLabel = posKey.toShortString();
        }

        player.sendMessage(
                ChatColor.GREEN + "Chest name: " + ChatColor.YELLOW + chestName + "\n" +
                        ChatColor.GREEN + "Chest status: " + ChatColor.YELLOW + (locked ? "Locked" : "Unlocked") + "\n" +
                        ChatColor.GREEN + "Chest owner: " + ChatColor.YELLOW + ownerName + "\n" +
                        ChatColor.GREEN + "Chest coordinates: " + ChatColor.YELLOW + positionLabel
        );
        return true;
    }

}
