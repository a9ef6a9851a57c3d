/*
 * Reports what a non-owner takes from or puts into a locked chest by comparing the chest's
 * contents when a container menu opens and when it closes. A scan after every server tick compares
 * each player's open menu with the one remembered in LAST_MENUS to spot opens and closes. On open,
 * it snapshots every slot of the chest stored as the player's last chest. On close, it totals old
 * and new contents per item type and turns each difference into a message, sent to the owner if
 * online and passed to ActivityLogger. Both maps are static, keyed by player UUID, and shared by
 * all worlds.
 */
package com.briberia.events;

import com.briberia.command.ChestLockCommand;
import com.briberia.data.BribeRiaSavedData;
import com.briberia.util.ActivityLogger;
import com.briberia.util.ChestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class ChestActivityHandler {

    // Snapshot of chest contents when container opens
    private record ChestSnapshot(class_2338 pos, UUID ownerUUID, String chestName, List<class_1799> items) {}

    // Active snapshots: player UUID -> chest snapshot
    private static final Map<UUID, ChestSnapshot> SNAPSHOTS = new HashMap<>();

    // Last menu instance per player to detect container open/close
    private static final Map<UUID, class_1703> LAST_MENUS = new HashMap<>();

    public static void register() {

        // Detect container open/close by checking when the player's open menu changes.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // If a player goes from one container straight to another between ticks, close runs
            // before open, so the old snapshot is compared before the new one replaces it.
            for (class_3222 player : server.method_3760().method_14571()) {
                class_1703 current = player.field_7512;
                class_1703 last = LAST_MENUS.get(player.method_5667());

                // This is a reference comparison, so a player keeping the same chest open across
                // ticks triggers nothing.
                if (current != last) {
                    // Container closed
                    if (last instanceof class_1707) {
                        onContainerClose(player);
                    }
                    // Container opened
                    if (current instanceof class_1707) {
                        onContainerOpen(player, current);
                    }
                    // The menu is stored after both handlers run, and a null current menu is
                    // stored as well.
                    LAST_MENUS.put(player.method_5667(), current);
                }
            }
        });

        // Forget the tracked menu when a player changes dimensions
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            // SNAPSHOTS is left untouched here; on the next tick the remembered menu is null, so
            // any container open at that moment is treated as newly opened.
            LAST_MENUS.remove(player.method_5667());
        });

        // Player disconnect - finish any tracked chest session and drop the tracked menu
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            // Only players already seen by the tick scan are handled; onContainerClose returns
            // quietly when no snapshot exists, so calling it when the last menu was not a
            // container has no effect.
            if (LAST_MENUS.containsKey(player.method_5667())) {
                onContainerClose(player);
                LAST_MENUS.remove(player.method_5667());
            }
        });
    }

    /**
     * The menu does not say which block it belongs to, so this relies on ChestProtectionHandler
     * having stored the clicked chest through setLastChest before the tick scan notices the new
     * menu.
     */
    public static void onContainerOpen(class_3222 player, class_1703 menu) {
        if (!(player.method_51469() instanceof class_3218 serverLevel)) return;

        if (!(menu instanceof class_1707)) return;

        BribeRiaSavedData data = BribeRiaSavedData.get(serverLevel);
        class_2338 pos = data.getLastChest(player.method_5667());
        if (pos == null) return;
        // Unlocked chests are never snapshotted, so closing them reports nothing.
        if (!ChestUtils.isLocked(data, serverLevel, pos)) return; // Only log locked chests

        ChestLockCommand.LockInfo info = ChestUtils.getLockInfoForChest(data, serverLevel, pos);
        if (info == null) return;

        // Snapshot contents
        List<class_2595> chests = ChestUtils.getChestEntities(serverLevel, pos);
        if (chests.isEmpty()) return;

        // For a double chest, the slots of both entities are appended one after the other into one
        // flat list.
        List<class_1799> snapshot = new ArrayList<>();
        for (class_2595 chest : chests) {
            for (int slot = 0; slot < chest.method_5439(); slot++) {
                // Each slot is stored through method_7972, empty ones included; countItems later
                // skips the empty ones.
                snapshot.add(chest.method_5438(slot).method_7972());
            }
        }

        // This replaces any earlier snapshot held for the player.
        SNAPSHOTS.put(player.method_5667(), new ChestSnapshot(pos, info.ownerUUID, info.chestName, snapshot));
    }

    public static void onContainerClose(class_3222 player) {
        if (!(player.method_51469() instanceof class_3218 serverLevel)) return;

        // The snapshot is removed first, so it is compared at most once, even when a later check
        // returns early.
        ChestSnapshot snapshot = SNAPSHOTS.remove(player.method_5667());
        if (snapshot == null) return;

        // Don't log if player is owner
        if (snapshot.ownerUUID.equals(player.method_5667())) return;

        BribeRiaSavedData data = BribeRiaSavedData.get(serverLevel);

        // If the chest was unlocked while it was open, nothing is reported.
        if (!ChestUtils.isLocked(data, serverLevel, snapshot.pos)) return; // Only log locked chests

        // Current contents
        List<class_2595> chests = ChestUtils.getChestEntities(serverLevel, snapshot.pos);
        // When no chest entity remains at the position, the changes go unreported.
        if (chests.isEmpty()) return;

        // Build count maps for old and new
        Map<class_1792, Integer> oldCounts = countItems(snapshot.items);
        // Totals are kept per item type only, so moving items between slots or between the halves
        // of a double chest nets to zero, and stacks of the same item merge.
        Map<class_1792, Integer> newCounts = new HashMap<>();
        for (class_2595 chest : chests) {
            for (int slot = 0; slot < chest.method_5439(); slot++) {
                class_1799 stack = chest.method_5438(slot);
                if (!stack.method_7960()) {
                    newCounts.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
                }
            }
        }

        // Log items taken (present in old, absent or reduced in new)
        for (Map.Entry<class_1792, Integer> entry : oldCounts.entrySet()) {
            int oldCount = entry.getValue();
            int newCount = newCounts.getOrDefault(entry.getKey(), 0);
            // For example, 10 of an item at open, held as stacks of 6 and 4, and 7 at close give
            // taken 3 and a message of the form "<player> took 3 x <item> from your <chest>
            // <coords>".
            int taken = oldCount - newCount;
            if (taken > 0) {
                String itemDesc = taken == 1
                        ? getItemName(entry.getKey())
                        : (taken + " x " + getItemName(entry.getKey()));
                String chestName = snapshot.chestName != null ? snapshot.chestName : "Unnamed Chest";
                String coords = formatCoordinates(serverLevel, snapshot.pos);
                String msg = player.method_5477().getString() + " took " + itemDesc + " from your " + chestName
                        + " " + coords;
                // The owner is looked up again for each item type; an offline owner gets no chat
                // line, but the entry is still passed to ActivityLogger.
                class_3222 owner = serverLevel.method_8503().method_3760().method_14602(snapshot.ownerUUID);
                if (owner != null) {
                    owner.method_64398(class_2561.method_43470(msg));
                }
                ActivityLogger.log(serverLevel, snapshot.ownerUUID, msg);
            }
        }

        // Log items added (present in new, absent or lower in old)
        for (Map.Entry<class_1792, Integer> entry : newCounts.entrySet()) {
            int newCount = entry.getValue();
            int oldCount = oldCounts.getOrDefault(entry.getKey(), 0);
            // An item type absent from the snapshot counts as 0, so a new type is reported with
            // its full count; a type that only shrank gives an added value below 1 and was already
            // reported above.
            int added = newCount - oldCount;
            if (added > 0) {
                String itemDesc = added == 1
                        ? getItemName(entry.getKey())
                        : (added + " x " + getItemName(entry.getKey()));
                String chestName = snapshot.chestName != null ? snapshot.chestName : "Unnamed Chest";
                String coords = formatCoordinates(serverLevel, snapshot.pos);
                String msg = player.method_5477().getString() + " put " + itemDesc + " into your " + chestName
                        + " " + coords;
                class_3222 owner = serverLevel.method_8503().method_3760().method_14602(snapshot.ownerUUID);
                if (owner != null) {
                    owner.method_64398(class_2561.method_43470(msg));
                }
                ActivityLogger.log(serverLevel, snapshot.ownerUUID, msg);
            }
        }
    }

    // Helper: count all items in a list of stacks
    private static Map<class_1792, Integer> countItems(List<class_1799> stacks) {
        Map<class_1792, Integer> counts = new HashMap<>();
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) {
                counts.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
            }
        }
        return counts;
    }

    // Helper: get display name of an item as plain text
    private static String getItemName(class_1792 item) {
        // Use the stack's hover name as the item's display name
        class_1799 stack = new class_1799(item);
        class_2561 name = stack.method_7964();
        // Plain string without styling
        return name.getString();
    }

    // Helper: format chest position(s) nicely
    private static String formatCoordinates(class_3218 level, class_2338 pos) {
        // Exactly two positions means a double chest, shown as "a & b"; any other count falls back
        // to the given position alone.
        List<class_2338> positions = ChestUtils.getChestPositions(level, pos);
        if (positions.size() == 2) {
            return positions.get(0).method_23854() + " & " + positions.get(1).method_23854();
        } else {
            return pos.method_23854();
        }
    }

    private ChestActivityHandler() {}
}
