/*
 * Moves a player's earlier item selection from a source chest into a target chest, which is picked
 * either by the block the player looks at within 5 blocks or by x y z in the player's own world.
 * It reads the selection and cooldown from TransferRequestStore and refuses until the source side
 * is approved. When the target is locked by someone other than the player or the source owner, it
 * stores a DEST_TRANSFER request for that owner and moves nothing. Otherwise executeTransfer moves
 * the items one material at a time, notifyRequester and notifyOwners report the TransferResult,
 * and then the cooldown starts and the selection is dropped. The helpers are public and static and
 * take only UUIDs and positions, so they do not depend on this command's sender.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemTransferCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        // Checked before the selection is looked at, so a player still on cooldown gets only this
        // message.
        long cooldownRemaining = TransferRequestStore.getCooldownRemainingMillis(player.getUniqueId());
        if (cooldownRemaining > 0) {
            // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms
            // left still shows 1s.
            long seconds = (cooldownRemaining + 999L) / 1000L;
            player.sendMessage(ChatColor.RED + "Transfer cooldown: " + seconds + "s remaining.");
            return true;
        }

        TransferRequestStore.Selection selection = TransferRequestStore.getSelection(player.getUniqueId());
        if (selection == null) {
            player.sendMessage(ChatColor.RED + "No items selected. Use " + ChatColor.WHITE + "/itemtake " + ChatColor.RED + "to select items first.");
            return true;
        }

        // A stored selection still blocks here until it has been marked approved, and no target is
        // parsed before that.
        if (!selection.sourceApproved()) {
            player.sendMessage(ChatColor.YELLOW + "Waiting for source chest owner approval.");
            return true;
        }

        LocationKey target;
        // Three numeric arguments are read as coordinates and any further arguments are ignored.
        // One or two arguments, or three that are not all numbers, fall through to the usage
        // message.
        if (args.length >= 3 && isNumber(args[0]) && isNumber(args[1]) && isNumber(args[2])) {
            int x = Integer.parseInt(args[0]);
            int y = Integer.parseInt(args[1]);
            int z = Integer.parseInt(args[2]);
            target = new LocationKey(player.getWorld().getName(), x, y, z);
        } else if (args.length == 0) {
            // A block that is null or whose state is not a Chest is rejected, whatever else lies
            // within the 5.0 reach.
            Block targetBlock = ChestUtils.getTargetBlock(player, 5.0);
            if (targetBlock == null || !(targetBlock.getState() instanceof Chest)) {
                player.sendMessage(ChatColor.RED + "You must be looking at a target chest or specify coordinates <x> <y> <z>.");
                return true;
            }
            target = LocationKey.fromBlock(targetBlock);
        } else {
            player.sendMessage(ChatColor.RED + "Usage: /itemtransfer or /itemtransfer <x> <y> <z>");
            return true;
        }

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();

        LocationKey source = selection.sourcePos();
        // Comparing canonical positions rather than raw ones treats any two positions that
        // ChestUtils maps to the same key as the same chest.
        LocationKey sourceCanonical = ChestUtils.getCanonicalPos(source);
        LocationKey targetCanonical = ChestUtils.getCanonicalPos(target);

        if (sourceCanonical.equals(targetCanonical)) {
            player.sendMessage(ChatColor.RED + "Source and target chests must be different.");
            return true;
        }

        // ChestUtils.unlockChestPair is called on the target position before the reply, so lock
        // data for a vanished chest is handled here and not left behind.
        if (!ChestUtils.isChestPresent(target)) {
            ChestUtils.unlockChestPair(data, target);
            player.sendMessage(ChatColor.RED + "That chest no longer exists.");
            return true;
        }

        List<Chest> targetChests = ChestUtils.getChestEntities(target);
        if (targetChests.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No chest found at that position.");
            return true;
        }

        // Each lookup is null for an unlocked chest.
        UUID sourceOwnerUUID = resolveOwnerUUID(data, source);
        UUID targetOwnerUUID = resolveOwnerUUID(data, target);
        // Approval is needed only when the target has an owner who is neither the player nor the
        // source's owner. A move from A's chest into another of A's chests, into the player's own
        // chest, or into an unlocked chest goes ahead directly.
        boolean targetOwnedByOther = targetOwnerUUID != null && !targetOwnerUUID.equals(player.getUniqueId())
            && (sourceOwnerUUID == null || !targetOwnerUUID.equals(sourceOwnerUUID));

        if (targetOwnedByOther) {
            // The request stores the canonical positions and the selection's items map. On this
            // path the selection stays stored and no cooldown is started.
            TransferRequestStore.PendingRequest pending = new TransferRequestStore.PendingRequest(
                TransferRequestStore.RequestType.DEST_TRANSFER,
                targetOwnerUUID,
                player.getUniqueId(),
                sourceCanonical,
                targetCanonical,
                selection.items(),
                System.currentTimeMillis()
            );
            // On refusal storePending has already told the player that the owner has an unexpired
            // request.
            if (!TransferRequestStore.storePending(targetOwnerUUID, pending, player)) {
                return true;
            }

            String summary = buildItemLabel(selection.items());
            Player owner = Bukkit.getPlayer(targetOwnerUUID);
            // An offline owner gets no message, but the request is still stored and logged. The 30
            // seconds in the text matches REQUEST_TTL_MILLIS.
            if (owner != null && owner.isOnline()) {
                owner.sendMessage(ChatColor.YELLOW + "Transfer request from " + ChatColor.GREEN + player.getName()
                    + ChatColor.YELLOW + ": " + summary + ChatColor.YELLOW + " into your chest at "
                    + targetCanonical.toShortString() + ChatColor.YELLOW + ". Use "
                    + ChatColor.WHITE + "/transfer confirm " + ChatColor.YELLOW + "or "
                    + ChatColor.WHITE + "/transfer deny " + ChatColor.YELLOW + "within 30 seconds.");
            }
            player.sendMessage(ChatColor.YELLOW + "Transfer request sent. Waiting for approval.");
            ActivityLogger.log(targetOwnerUUID, "Transfer request from " + player.getName() + " into chest at " + targetCanonical.toShortString());
            return true;
        }

        // The raw target position is passed on, not the canonical one, and it is the one shown in
        // the messages.
        TransferResult result = executeTransfer(player.getUniqueId(), selection, target);
        notifyRequester(player, result, selection.sourcePos(), target);
        notifyOwners(result, selection.sourcePos(), target);
        // The cooldown starts and the selection is dropped whatever the result, even when nothing
        // moved.
        TransferRequestStore.setCooldown(player.getUniqueId());
        TransferRequestStore.removeSelection(player.getUniqueId());
        return true;
    }

    /**
     * Each selected material is handled on its own, and the result records how many moved, how
     * many were available but found no room, and how many the source lacked. A failed result with
     * empty maps is returned only when either chest is missing at the start.
     */
    public static TransferResult executeTransfer(UUID requesterUUID, TransferRequestStore.Selection selection, LocationKey target) {
        LocationKey source = selection.sourcePos();
        if (!ChestUtils.isChestPresent(source) || !ChestUtils.isChestPresent(target)) {
            return TransferResult.failed("Source or target chest is missing.");
        }

        Map<Material, Integer> moved = new HashMap<>();
        Map<Material, Integer> remaining = new HashMap<>();
        Map<Material, Integer> missing = new HashMap<>();

        for (Map.Entry<Material, Integer> entry : selection.items().entrySet()) {
            Material material = entry.getKey();
            int desired = entry.getValue();
            int available = countItem(source, material);
            // A material absent from the source is recorded as wholly missing, and the target's
            // room for it is never computed.
            if (available == 0) {
                missing.put(material, desired);
                continue;
            }

            int capacity = computeCapacity(target, material);
            int toTransfer = Math.min(desired, available);
            // Example: desired 64, available 40 and capacity 30 give toTransfer 40 and move 30. If
            // all 30 are added, 10 go to remaining and 24 to missing.
            int move = Math.min(toTransfer, capacity);

            if (move > 0) {
                List<ItemStack> taken = removeItems(source, material, move);
                // addItems lowers each taken stack's amount by what it placed, so whatever amount
                // stays in taken is exactly the overflow.
                int added = addItems(target, taken);
                // What the target had no room for goes back where it came from.
                addItems(source, taken);
                if (added > 0) {
                    moved.merge(material, added, Integer::sum);
                }
                // Leftover is measured against toTransfer, not move, so items held back by the
                // capacity limit and items the target refused both land in remaining.
                int leftover = toTransfer - added;
                if (leftover > 0) {
                    remaining.merge(material, leftover, Integer::sum);
                }
            } else if (toTransfer > 0) {
                remaining.merge(material, toTransfer, Integer::sum);
            }

            if (available < desired) {
                missing.merge(material, desired - available, Integer::sum);
            }
        }

        // Only materials that actually moved are logged, one entry each.
        logTransfers(requesterUUID, source, target, moved);
        return new TransferResult(moved, remaining, missing, null);
    }

    /**
     * An error result ends after one red message. A result with nothing moved gets a single
     * reason, and a full target is reported ahead of missing items.
     */
    public static void notifyRequester(Player requester, TransferResult result, LocationKey source, LocationKey target) {
        if (result.errorMessage != null) {
            requester.sendMessage(ChatColor.RED + result.errorMessage);
            return;
        }

        int movedTotal = result.moved.values().stream().mapToInt(Integer::intValue).sum();
        if (movedTotal == 0) {
            if (!result.remaining.isEmpty()) {
                requester.sendMessage(ChatColor.RED + "Target chest is full. No items were transferred.");
            } else if (!result.missing.isEmpty()) {
                requester.sendMessage(ChatColor.RED + "No items were transferred. Source chest is missing items.");
            } else {
                requester.sendMessage(ChatColor.RED + "No items were transferred.");
            }
            return;
        }

        ChestInfo sourceInfo = buildChestInfo(source);
        ChestInfo targetInfo = buildChestInfo(target);

        requester.sendMessage(ChatColor.GREEN + "Transferred items from " + sourceInfo.label + " to " + targetInfo.label + ":");
        for (Map.Entry<Material, Integer> entry : result.moved.entrySet()) {
            requester.sendMessage(ChatColor.GREEN + String.valueOf(entry.getValue()) + " x "
                + getItemName(entry.getKey()));
        }

        // These warnings follow the per-item lines when only part of the selection moved.
        if (!result.remaining.isEmpty()) {
            requester.sendMessage(ChatColor.YELLOW + "Target chest is full. Remaining items stayed in source.");
        }
        if (!result.missing.isEmpty()) {
            requester.sendMessage(ChatColor.YELLOW + "Some items were missing in the source chest.");
        }
    }

    /**
     * The message is dropped without notice for a requester who is offline or unknown to the
     * server.
     */
    public static void messageRequester(UUID requesterUUID, String message) {
        Player requester = Bukkit.getPlayer(requesterUUID);
        if (requester != null && requester.isOnline()) {
            requester.sendMessage(message);
        }
    }

    /**
     * Owners are read again from the current lock data at both positions when this runs. Nothing
     * is sent if no items moved, an owner of both chests is told only once, and offline owners are
     * skipped.
     */
    public static void notifyOwners(TransferResult result, LocationKey source, LocationKey target) {
        if (result.moved.isEmpty()) {
            return;
        }
        ChestInfo sourceInfo = buildChestInfo(source);
        ChestInfo targetInfo = buildChestInfo(target);

        UUID sourceOwner = sourceInfo.ownerUUID;
        UUID targetOwner = targetInfo.ownerUUID;
        if (sourceOwner == null && targetOwner == null) {
            return;
        }

        String header = "Transfer: " + sourceInfo.label + " -> " + targetInfo.label;
        if (sourceOwner != null) {
            Player sourcePlayer = Bukkit.getPlayer(sourceOwner);
            if (sourcePlayer != null && sourcePlayer.isOnline()) {
                sourcePlayer.sendMessage(ChatColor.YELLOW + header);
                sendItemList(sourcePlayer, result.moved);
            }
        }

        if (targetOwner != null && !targetOwner.equals(sourceOwner)) {
            Player targetPlayer = Bukkit.getPlayer(targetOwner);
            if (targetPlayer != null && targetPlayer.isOnline()) {
                targetPlayer.sendMessage(ChatColor.YELLOW + header);
                sendItemList(targetPlayer, result.moved);
            }
        }
    }

    private static void sendItemList(Player player, Map<Material, Integer> items) {
        for (Map.Entry<Material, Integer> entry : items.entrySet()) {
            player.sendMessage(ChatColor.YELLOW + String.valueOf(entry.getValue()) + " x "
                + getItemName(entry.getKey()));
        }
    }

    /**
     * Returns null for an unlocked chest even if lock info exists, and also for a locked chest
     * that has no lock info.
     */
    private static UUID resolveOwnerUUID(BribeRiaData data, LocationKey chestPos) {
        if (!ChestUtils.isLocked(data, chestPos)) {
            return null;
        }
        LockInfo info = ChestUtils.getLockInfoForChest(data, chestPos);
        return info == null ? null : info.getOwnerUUID();
    }

    /**
     * Null covers a null key, a missing block and any block that is not a chest, so the count,
     * capacity, remove and add helpers treat all of these as an empty chest and return zero or
     * nothing.
     */
    private static Inventory getInventory(LocationKey chestPos) {
        if (chestPos == null) {
            return null;
        }
        Block block = chestPos.toBlock();
        if (block == null || !(block.getState() instanceof Chest chest)) {
            return null;
        }
        return chest.getInventory();
    }

    /**
     * Counts by material only, so stacks of one type with different names or enchantments are
     * added together.
     */
    private static int countItem(LocationKey chestPos, Material material) {
        Inventory inventory = getInventory(chestPos);
        if (inventory == null) {
            return 0;
        }
        int count = 0;
        for (ItemStack stack : inventory.getContents()) {
            if (stack != null && stack.getType() == material) {
                count += stack.getAmount();
            }
        }
        return count;
    }

    /**
     * Each empty or air slot adds a full stack of room, and each partial stack of the same type
     * adds its gap. Example: with a max stack of 64, one empty slot and one stack of 50 give 64 +
     * 14 = 78.
     */
    private static int computeCapacity(LocationKey chestPos, Material material) {
        Inventory inventory = getInventory(chestPos);
        if (inventory == null) {
            return 0;
        }
        int capacity = 0;
        int maxStack = material.getMaxStackSize();
        for (ItemStack stack : inventory.getContents()) {
            if (stack == null || stack.getType().isAir()) {
                capacity += maxStack;
                continue;
            }
            if (stack.getType() == material) {
                int amount = stack.getAmount();
                if (amount < maxStack) {
                    capacity += (maxStack - amount);
                }
            }
        }
        return capacity;
    }

    /** Takes up to amount items of that material and returns the stacks taken. */
    private static List<ItemStack> removeItems(LocationKey chestPos, Material material, int amount) {
        List<ItemStack> taken = new ArrayList<>();
        Inventory inventory = getInventory(chestPos);
        if (inventory == null) {
            return taken;
        }
        int remaining = amount;
        // Walks the slots from the last one down and stops once the amount is taken, so the
        // highest slots are emptied first.
        for (int i = inventory.getSize() - 1; i >= 0 && remaining > 0; i--) {
            ItemStack stack = inventory.getItem(i);
            if (stack == null || stack.getType() != material) {
                continue;
            }
            int take = Math.min(stack.getAmount(), remaining);
            // The stacks taken keep their item data, such as names and enchantments.
            ItemStack part = stack.clone();
            part.setAmount(take);
            taken.add(part);
            // The slot is written back so the change takes effect in the inventory, and a slot
            // that is emptied is set to null.
            stack.setAmount(stack.getAmount() - take);
            remaining -= take;
            if (stack.getAmount() <= 0) {
                inventory.setItem(i, null);
            } else {
                inventory.setItem(i, stack);
            }
        }
        return taken;
    }

    /** Adds the stacks, topping up only like stacks; each stack keeps the amount that found no room. */
    private static int addItems(LocationKey chestPos, List<ItemStack> items) {
        Inventory inventory = getInventory(chestPos);
        if (inventory == null) {
            return 0;
        }
        int added = 0;
        for (ItemStack item : items) {
            int maxStack = item.getType().getMaxStackSize();

            // The first pass only tops up stacks that isSimilar matches, so amounts merge only
            // with items that have identical data.
            for (int i = 0; i < inventory.getSize() && item.getAmount() > 0; i++) {
                ItemStack stack = inventory.getItem(i);
                if (stack == null || !stack.isSimilar(item) || stack.getAmount() >= maxStack) {
                    continue;
                }
                int space = maxStack - stack.getAmount();
                int add = Math.min(space, item.getAmount());
                stack.setAmount(stack.getAmount() + add);
                inventory.setItem(i, stack);
                item.setAmount(item.getAmount() - add);
                added += add;
            }

            // The second pass fills empty or air slots with clones of at most one max stack each.
            // A 100-item stack of a material that stacks to 64 takes one slot of 64 and one of 36.
            for (int i = 0; i < inventory.getSize() && item.getAmount() > 0; i++) {
                ItemStack stack = inventory.getItem(i);
                if (stack == null || stack.getType().isAir()) {
                    int add = Math.min(item.getAmount(), maxStack);
                    ItemStack placed = item.clone();
                    placed.setAmount(add);
                    inventory.setItem(i, placed);
                    item.setAmount(item.getAmount() - add);
                    added += add;
                }
            }
        }
        // The total covers all stacks given, so a caller that passes stacks of one material gets
        // that material's placed count.
        return added;
    }

    /**
     * Example: a single entry of 5 stone gives 5 x stone, while two materials of 3 and 4 give 7
     * items.
     */
    private static String buildItemLabel(Map<Material, Integer> items) {
        if (items.isEmpty()) {
            return "0 items";
        }
        if (items.size() == 1) {
            Map.Entry<Material, Integer> entry = items.entrySet().iterator().next();
            return entry.getValue() + " x " + getItemName(entry.getKey());
        }
        int total = items.values().stream().mapToInt(Integer::intValue).sum();
        return total + " items";
    }

    /**
     * Example: OAK_LOG becomes oak log.
     */
    private static String getItemName(Material material) {
        return material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /**
     * The name and owner come from lock info only when the chest is also locked. Otherwise the
     * chest is shown as unnamed with no owner, whatever lock info exists.
     */
    private static ChestInfo buildChestInfo(LocationKey chestPos) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        LockInfo info = ChestUtils.getLockInfoForChest(data, chestPos);
        boolean locked = info != null && ChestUtils.isLocked(data, chestPos);
        if (locked && info != null) {
            String name = info.getChestName() == null ? "unnamed chest" : info.getChestName();
            String owner = info.getOwnerName() == null ? "unknown" : info.getOwnerName();
            String label = name + " (" + owner + ") at " + chestPos.toShortString();
            return new ChestInfo(label, info.getOwnerUUID());
        }
        return new ChestInfo("unnamed chest at " + chestPos.toShortString(), null);
    }

    /**
     * Each entry is logged under the requester's UUID, which is also written into the message
     * text.
     */
    private static void logTransfers(UUID requesterUUID, LocationKey source, LocationKey target, Map<Material, Integer> moved) {
        for (Map.Entry<Material, Integer> entry : moved.entrySet()) {
            String message = "Transfer by " + requesterUUID + ": " + entry.getValue() + " x "
                + getItemName(entry.getKey()) + " from " + source.toShortString() + " to " + target.toShortString();
            ActivityLogger.log(requesterUUID, message);
        }
    }

    /**
     * The maps are the ones built by executeTransfer, or immutable empty maps for a failed result.
     * errorMessage is null for every result that is not failed.
     */
    public static final class TransferResult {
        public final Map<Material, Integer> moved;
        public final Map<Material, Integer> remaining;
        public final Map<Material, Integer> missing;
        public final String errorMessage;

        private TransferResult(Map<Material, Integer> moved, Map<Material, Integer> remaining,
                               Map<Material, Integer> missing, String errorMessage) {
            this.moved = moved;
            this.remaining = remaining;
            this.missing = missing;
            this.errorMessage = errorMessage;
        }

        public static TransferResult failed(String message) {
            return new TransferResult(Map.of(), Map.of(), Map.of(), message);
        }
    }

    private record ChestInfo(String label, UUID ownerUUID) {
    }

    /**
     * Anything Integer.parseInt rejects, including values outside the int range, counts as not a
     * number, so such coordinates lead to the usage message.
     */
    private static boolean isNumber(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
