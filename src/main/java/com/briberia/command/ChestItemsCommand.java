/*
 * Lists the items in a chest, found either by looking at it within 5 blocks or by one of the
 * player's own chest names. The look route requires ChestLockCommand.canOpen, while the name route
 * relies on the owner-scoped lookup. Both end in showChestContentsAtPosition. That method clears
 * lock data for missing chests and checks the stored name on by-name calls. It then walks each
 * chest half's block inventory and prints one line per non-empty stack.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ChestItemsCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 0) {
                return showChestContentsLooked(player);
            }

            // Multi-word names are rejoined with single spaces, matching how names are looked up.
            String name = String.join(" ", args).trim();
            return showChestContentsByName(player, name);
        }

        sender.sendMessage("This command can only be used by players.");
        return true;
    }

    private boolean showChestContentsLooked(Player player) {
        Block hitBlock = ChestUtils.getTargetBlock(player, 5.0);
        if (hitBlock == null || !(hitBlock.getState() instanceof Chest)) {
            player.sendMessage(ChatColor.RED + "You must be looking at a chest.");
            return true;
        }

        LocationKey posKey = LocationKey.fromBlock(hitBlock);
        // Access is checked before logging, so refused attempts are not written to the activity
        // log.
        if (!ChestLockCommand.canOpen(player, posKey)) {
            player.sendMessage(ChatColor.RED + "This chest is locked. Only its owner and trusted players can see its contents.");
            return true;
        }
        ActivityLogger.logCommand(player, "chestitems", "look");
        return showChestContentsAtPosition(player, posKey, null);
    }

    private boolean showChestContentsByName(Player player, String name) {
        // Reached when every argument is blank, because the joined text is trimmed.
        if (name.isEmpty()) {
            player.sendMessage(ChatColor.RED + "Chest name cannot be empty.");
            return true;
        }

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        // Only chests owned by the sender's UUID can be found by name.
        LocationKey posKey = data.getPosForOwnerAndName(player.getUniqueId(), name);
        if (posKey == null) {
            player.sendMessage(
                    ChatColor.RED + "No chest named " + ChatColor.YELLOW + name + ChatColor.RED + " found for you."
            );
            return true;
        }

        ActivityLogger.logCommand(player, "chestitems", name + " " + posKey.toShortString());
        return showChestContentsAtPosition(player, posKey, name);
    }

    private boolean showChestContentsAtPosition(Player player, LocationKey posKey, String expectedName) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();

        if (!ChestUtils.isChestPresent(posKey)) {
            // If the block is gone, its lock data for both halves is removed before the player is
            // told.
            ChestUtils.unlockChestPair(data, posKey);
            player.sendMessage(ChatColor.RED + "That chest no longer exists.");
            return true;
        }

        LockInfo info = ChestUtils.getLockInfoForChest(data, posKey);
        // Lock info alone does not mean locked; isLocked must also agree.
        boolean locked = info != null && ChestUtils.isLocked(data, posKey);
        String chestName = info != null && info.getChestName() != null ? info.getChestName() : "Unnamed Chest";

        // Only by-name lookups of locked chests are checked, and the check ignores case; a
        // mismatch stops before any contents are shown.
        if (expectedName != null && locked && !chestName.equalsIgnoreCase(expectedName)) {
            player.sendMessage(
                    ChatColor.RED + "Chest name does not match. Found " + ChatColor.YELLOW + chestName + ChatColor.RED + "."
            );
            return true;
        }

        // For a double chest this gives both halves; getBlockInventory reads each half's own slots
        // rather than the combined inventory, so no slot is listed twice.
        List<Chest> chestEntities = ChestUtils.getChestEntities(posKey);
        List<LocationKey> chestPositions = ChestUtils.getChestPositions(posKey);

        String positionLabel;
        if (chestPositions.size() == 2) {
            positionLabel = chestPositions.get(0).toShortString() + " & " + chestPositions.get(1).toShortString();
        } else {
            positionLabel = posKey.toShortString();
        }

        StringBuilder output = new StringBuilder(ChatColor.GREEN + "Chest contents at " + positionLabel + ":\n");
        boolean hasItems = false;

        for (Chest chestEntity : chestEntities) {
            for (ItemStack stack : chestEntity.getBlockInventory().getContents()) {
                // Empty slots come back as null or as an air-type stack, and both are skipped.
                if (stack == null || stack.getType().isAir()) {
                    continue;
                }
                hasItems = true;

                String itemName = getItemName(stack);
                int count = stack.getAmount();
                // Output is one line per stack, not per item type: two stacks of 64 stone give two
                // "64 × stone" lines, not one total of 128.
                output.append(ChatColor.GRAY).append("- ").append(count).append(" × ").append(itemName).append("\n");
            }
        }

        // When no stack was found, the header built above is dropped and a single "empty" message
        // is sent instead.
        if (!hasItems) {
            player.sendMessage(ChatColor.GREEN + "The chest at " + positionLabel + " is completely empty.");
        } else {
            player.sendMessage(output.toString());
        }

        return true;
    }

    private String getItemName(ItemStack stack) {
        // A custom display name takes priority; otherwise the material name is lowercased with
        // underscores turned into spaces, so OAK_LOG becomes "oak log".
        if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
            return stack.getItemMeta().getDisplayName();
        }
        return stack.getType().name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

}
