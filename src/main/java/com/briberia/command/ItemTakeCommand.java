/*
 * Lets a player choose items from a chest for a later /itemtransfer, storing the choice in
 * TransferRequestStore without moving any items. The chest is given either by three integer
 * coordinates in the player's current world or by the chest the player looks at within 5 blocks,
 * and the remaining arguments name items or ask for everything. Named items are parsed, checked
 * against the chest contents and added to an earlier selection from the same chest, while an "all"
 * request replaces it. If another player owns the lock, a SOURCE_SELECTION pending request goes to
 * that owner and the selection is stored unapproved. A per-player cooldown read from
 * TransferRequestStore blocks the command while it runs.
 */
package com.briberia.command;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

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
import org.bukkit.inventory.ItemStack;

public class ItemTakeCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        long cooldownRemaining = TransferRequestStore.getCooldownRemainingMillis(player.getUniqueId());
        if (cooldownRemaining > 0) {
            // Rounds milliseconds up to whole seconds: 1 ms shows 1s, 1000 ms shows 1s, 1001 ms
            // shows 2s.
            long seconds = (cooldownRemaining + 999) / 1000;
            player.sendMessage(ChatColor.RED + "Item selection cooldown: " + seconds + "s remaining.");
            return true;
        }

        LocationKey pos;
        int itemStartIndex;

        // Coordinates are used only when all of the first three arguments parse as ints: "10 64 -3
        // diamond 5" gives position (10, 64, -3) and items "diamond 5", but "10 64 diamond" falls
        // back to the looked-at chest with item text "10 64 diamond".
        if (args.length >= 3 && isNumber(args[0]) && isNumber(args[1]) && isNumber(args[2])) {
            int x = Integer.parseInt(args[0]);
            int y = Integer.parseInt(args[1]);
            int z = Integer.parseInt(args[2]);
            pos = new LocationKey(player.getWorld().getName(), x, y, z);
            itemStartIndex = 3;
        } else {
            Block targetBlock = ChestUtils.getTargetBlock(player, 5.0);
            if (targetBlock == null || !(targetBlock.getState() instanceof Chest)) {
                player.sendMessage(ChatColor.RED + "You must be looking at a chest or specify coordinates <x> <y> <z>.");
                return true;
            }
            pos = LocationKey.fromBlock(targetBlock);
            itemStartIndex = 0;
        }

        // An empty list means there is no chest at the position, which is how typed coordinates
        // are validated.
        List<Chest> sourceChests = ChestUtils.getChestEntities(pos);
        if (sourceChests.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No chest found at that position.");
            return true;
        }

        StringBuilder itemNameBuilder = new StringBuilder();
        for (int i = itemStartIndex; i < args.length; i++) {
            itemNameBuilder.append(args[i]).append(" ");
        }
        String rawItems = itemNameBuilder.toString().trim();

        // An empty item text, "all", "all item", "all items" or "*" selects the whole chest
        // contents.
        if (rawItems.isEmpty() || rawItems.equalsIgnoreCase("all")
                || rawItems.equalsIgnoreCase("all item")
                || rawItems.equalsIgnoreCase("all items")
                || rawItems.equalsIgnoreCase("*")) {
            return selectAll(player, pos, sourceChests);
        }

        return selectItem(player, pos, sourceChests, rawItems);
    }

    /**
     * Accepts signed values such as "-3"; a value outside int range fails to parse and counts as
     * not a number.
     */
    private static boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean selectAll(Player player, LocationKey pos, List<Chest> sourceChests) {
        ActivityLogger.logCommand(player, "itemtake", "all items " + pos.toShortString());
        // Nothing is validated beyond emptiness here, because the whole contents are taken and the
        // selection is replaced rather than added to.
        Map<Material, Integer> items = collectItems(sourceChests);

        if (items.isEmpty()) {
            player.sendMessage(ChatColor.RED + "That chest is empty.");
            return true;
        }

        return storeSelection(player, pos, items, true);
    }

    private boolean selectItem(Player player, LocationKey pos, List<Chest> sourceChests, String rawItems) {
        // A null or empty result means parseItemSelections has already sent the reason to the
        // player.
        Map<Material, Integer> items = parseItemSelections(player, sourceChests, rawItems);
        if (items == null || items.isEmpty()) {
            return true;
        }

        ActivityLogger.logCommand(player, "itemtake", rawItems + " " + pos.toShortString());

        TransferRequestStore.Selection existing = TransferRequestStore.getSelection(player.getUniqueId());
        // The existing selection only counts toward the checks below when it came from this same
        // chest, compared by canonical position as storeSelection stores it.
        boolean adding = existing != null && existing.sourcePos().equals(ChestUtils.getCanonicalPos(pos));
        for (Map.Entry<Material, Integer> entry : items.entrySet()) {
            // With 20 iron ingots in the chest, 15 already selected and 10 requested, 20 < 25
            // rejects the request.
            int available = countItem(sourceChests, entry.getKey());
            // Each requested amount, with what the selection from this chest already holds of it,
            // is checked against the current chest contents before anything is stored. The first
            // shortfall aborts the whole request.
            if (available < entry.getValue() + (adding ? existing.items().getOrDefault(entry.getKey(), 0) : 0)) {
                player.sendMessage(ChatColor.RED + "Not enough items in the source chest. Available: "
                        + ChatColor.YELLOW + available + ChatColor.RED + " for " + ChatColor.YELLOW + getItemName(entry.getKey()));
                return true;
            }
        }

        return storeSelection(player, pos, items, false);
    }

    /**
     * Runs the remaining checks in order: chest still present, same source chest as any earlier
     * selection, earlier selection approved; only then is the new selection stored directly or
     * sent to the lock owner.
     */
    private boolean storeSelection(Player player, LocationKey pos, Map<Material, Integer> items, boolean replaceSelection) {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        if (!ChestUtils.isChestPresent(pos)) {
            ChestUtils.unlockChestPair(data, pos);
            player.sendMessage(ChatColor.RED + "That chest no longer exists.");
            return true;
        }

        LocationKey canonicalPos = ChestUtils.getCanonicalPos(pos);
        LockInfo info = ChestUtils.getLockInfoForChest(data, canonicalPos);
        // ownerUUID stays null for unlocked chests, which lets the approval and direct-store
        // checks below treat them like the player's own chest.
        boolean locked = info != null && ChestUtils.isLocked(data, canonicalPos);
        UUID ownerUUID = locked ? info.getOwnerUUID() : null;

        TransferRequestStore.Selection existing = TransferRequestStore.getSelection(player.getUniqueId());
        // A player may hold a selection from only one chest at a time.
        if (existing != null && !existing.sourcePos().equals(canonicalPos)) {
            player.sendMessage(ChatColor.RED + "You already selected items from another chest.");
            return true;
        }

        boolean sourceApproved = ownerUUID == null || ownerUUID.equals(player.getUniqueId());
        // While an earlier selection awaits the owner's answer, further changes are refused, even
        // for a chest with no lock.
        if (existing != null && !existing.sourceApproved()) {
            player.sendMessage(ChatColor.YELLOW + "Waiting for source chest owner approval.");
            return true;
        }

        // With existing {IRON_INGOT: 5} and added {IRON_INGOT: 3, GOLD_INGOT: 2} the result is
        // {IRON_INGOT: 8, GOLD_INGOT: 2}; with replaceSelection only the added map is kept.
        Map<Material, Integer> mergedItems = mergeSelectionItems(existing, items, replaceSelection);
        String selectionLabel = buildItemLabel(mergedItems);
        // The owner is asked for the whole merged selection, not only what was just added.
        String itemLabel = replaceSelection ? "all items" : selectionLabel;
        TransferRequestStore.Selection selection = new TransferRequestStore.Selection(
                player.getUniqueId(), canonicalPos, Map.copyOf(mergedItems), ownerUUID, sourceApproved, System.currentTimeMillis());

        // No owner request is needed for unlocked chests or for chests the player locked, so the
        // selection is stored as approved.
        if (!locked || ownerUUID == null || ownerUUID.equals(player.getUniqueId())) {
            TransferRequestStore.putSelection(player.getUniqueId(), selection);
            player.sendMessage(ChatColor.GREEN + "Selected " + selectionLabel
                    + " from chest at " + canonicalPos.toShortString()
                    + ". Use " + ChatColor.WHITE + "/itemtransfer " + ChatColor.GREEN + "to transfer.");
            return true;
        }

        TransferRequestStore.PendingRequest request = new TransferRequestStore.PendingRequest(
                TransferRequestStore.RequestType.SOURCE_SELECTION,
                ownerUUID,
                player.getUniqueId(),
                canonicalPos,
                null,
                Map.copyOf(mergedItems),
                System.currentTimeMillis());

        // If storePending refuses the request, no selection is stored and the owner is not
        // contacted.
        if (!TransferRequestStore.storePending(ownerUUID, request, player)) {
            return true;
        }

        // Stored with sourceApproved false, so later calls by this player stop at the approval
        // check until the owner answers.
        TransferRequestStore.putSelection(player.getUniqueId(), selection);
        Player owner = Bukkit.getPlayer(ownerUUID);
        // An offline owner gets no chat message, but the request is still stored and written to
        // the owner's activity log.
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(ChatColor.YELLOW + "Selection request from " + ChatColor.GREEN + player.getName()
                    + ChatColor.YELLOW + ": " + itemLabel + ChatColor.YELLOW
                    + " from your chest at " + canonicalPos.toShortString()
                    + ChatColor.YELLOW + ". Use " + ChatColor.WHITE + "/transfer confirm "
                    + ChatColor.YELLOW + "or " + ChatColor.WHITE + "/transfer deny "
                    + ChatColor.YELLOW + "within 30 seconds.");
        }

        player.sendMessage(ChatColor.YELLOW + "Selection request sent. Waiting for approval.");
        ActivityLogger.log(ownerUUID, "Selection request from " + player.getName()
                + ": " + itemLabel + " at " + canonicalPos.toShortString());
        return true;
    }

    /**
     * Reads only the first chest's inventory, summing amounts per material and skipping null and
     * air slots: stacks of 64 and 10 cobblestone give COBBLESTONE → 74.
     */
    private Map<Material, Integer> collectItems(List<Chest> chests) {
        Map<Material, Integer> items = new HashMap<>();
        if (chests.isEmpty()) {
            return items;
        }

        for (ItemStack stack : chests.get(0).getInventory().getContents()) {
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            items.merge(stack.getType(), stack.getAmount(), Integer::sum);
        }

        return items;
    }

    /**
     * Uses the same first-chest inventory as collectItems, so availability checks agree with what
     * selectAll would collect.
     */
    private int countItem(List<Chest> chests, Material material) {
        if (chests.isEmpty()) {
            return 0;
        }

        int total = 0;
        for (ItemStack stack : chests.get(0).getInventory().getContents()) {
            if (stack != null && stack.getType() == material) {
                total += stack.getAmount();
            }
        }

        return total;
    }

    /**
     * "iron ingot" and "minecraft:iron-ingot" both normalize to IRON_INGOT, since the 10-character
     * "MINECRAFT:" prefix is cut after upper-casing.
     */
    private Material resolveMaterial(String name) {
        String normalized = name.toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        if (normalized.startsWith("MINECRAFT:")) {
            normalized = normalized.substring(10);
        }

        Material mat = Material.matchMaterial(normalized);
        if (mat != null) {
            return mat;
        }

        // The fallback also ignores underscores, so "ironingot" resolves to IRON_INGOT, and the
        // first matching constant in enum order wins.
        for (Material m : Material.values()) {
            if (m.name().equalsIgnoreCase(normalized) || m.name().replace("_", "").equalsIgnoreCase(normalized.replace("_", ""))) {
                return m;
            }
        }
        return null;
    }

    /**
     * One material gives "12 x iron ingot"; several give their summed count, so {IRON_INGOT: 12,
     * GOLD_INGOT: 3} gives "15 items".
     */
    private String buildItemLabel(Map<Material, Integer> items) {
        if (items.size() == 1) {
            Map.Entry<Material, Integer> entry = items.entrySet().iterator().next();
            return entry.getValue() + " x " + getItemName(entry.getKey());
        }
        int total = items.values().stream().mapToInt(Integer::intValue).sum();
        return total + " items";
    }

    private String getItemName(Material material) {
        return material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /**
     * Segments are split on commas, and the last word of each is read as an amount: "iron ingot
     * 12, diamond all, gold ingot" gives 12 iron ingots, every diamond in the chest and every gold
     * ingot, because "ingot" is not a number.
     */
    private Map<Material, Integer> parseItemSelections(Player player, List<Chest> sourceChests, String raw) {
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            player.sendMessage(ChatColor.RED + "Item name cannot be empty.");
            return null;
        }

        String[] chunks = trimmed.split(",");
        Map<Material, Integer> items = new HashMap<>();

        for (String chunk : chunks) {
            String segment = chunk.trim();
            if (segment.isEmpty()) {
                continue;
            }

            String[] parts = segment.split("\\s+");
            String amountToken = parts[parts.length - 1];

            boolean isAllAmount = amountToken.equalsIgnoreCase("all") || amountToken.equalsIgnoreCase("max");
            int amount = -1;

            if (!isAllAmount) {
                try {
                    amount = Integer.parseInt(amountToken);
                } catch (NumberFormatException ex) {
                    isAllAmount = true;
                }
            }

            String itemName;
            // A final word that is neither a number nor "all"/"max" is part of the item name, and
            // the whole segment is taken at its full amount.
            if (isAllAmount && !amountToken.equalsIgnoreCase("all") && !amountToken.equalsIgnoreCase("max")) {
                itemName = segment;
            } else if (parts.length >= 2) {
                itemName = segment.substring(0, segment.length() - amountToken.length()).trim();
            } else {
                itemName = segment;
                isAllAmount = true;
            }

            if (itemName.isEmpty()) {
                player.sendMessage(ChatColor.RED + "Item name cannot be empty.");
                return null;
            }

            Material material = resolveMaterial(itemName);
            if (material == null) {
                player.sendMessage(ChatColor.RED + "Unknown item: " + ChatColor.YELLOW + itemName);
                return null;
            }

            // An "all" amount becomes the current chest count, so a material missing from the
            // chest aborts the whole request.
            if (isAllAmount) {
                int available = countItem(sourceChests, material);
                if (available <= 0) {
                    player.sendMessage(ChatColor.RED + "No " + ChatColor.YELLOW + getItemName(material) + ChatColor.RED + " found in the source chest.");
                    return null;
                }
                amount = available;
            } else if (amount < 1) {
                player.sendMessage(ChatColor.RED + "Amount must be at least 1.");
                return null;
            }

            // A repeated material is summed: "diamond 2, diamond 3" requests 5 diamonds.
            items.merge(material, amount, Integer::sum);
        }

        // Reached when every segment was blank, as with ",,".
        if (items.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No items provided.");
            return null;
        }

        return items;
    }

    /**
     * Returns a new map in both cases, so the existing selection's items are only read.
     */
    private Map<Material, Integer> mergeSelectionItems(TransferRequestStore.Selection existing, Map<Material, Integer> added, boolean replaceSelection) {
        if (existing == null || replaceSelection) {
            return new HashMap<>(added);
        }

        Map<Material, Integer> merged = new HashMap<>(existing.items());
        for (Map.Entry<Material, Integer> entry : added.entrySet()) {
            merged.merge(entry.getKey(), entry.getValue(), Integer::sum);
        }
        return merged;
    }
}
