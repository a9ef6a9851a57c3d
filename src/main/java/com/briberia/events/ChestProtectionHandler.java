/*
 * Enforces chest locks on the server side. Right-clicking a chest records it as the player's last
 * chest and refuses the open when the chest is locked and canOpen says no. Breaking a locked chest
 * is allowed only for its owner, and doing so removes the lock from the chest pair. The recorded
 * last chest is what ChestActivityHandler reads when it sees a container menu open.
 */
package com.briberia.events;

import com.briberia.command.ChestLockCommand;
import com.briberia.data.BribeRiaSavedData;
import com.briberia.util.ChestUtils;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class ChestProtectionHandler {

    public static void register() {

        // Block interaction (right-click) - tracks last chest and prevents opening if locked
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // The early return comes before anything is recorded; past it, the world is cast to
            // class_3218.
            if (world.method_8608()) return class_1269.field_5811;
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;

            class_2338 pos = hitResult.method_17777();
            class_2586 blockEntity = world.method_8321(pos);
            if (!(blockEntity instanceof class_2595)) return class_1269.field_5811;

            class_3218 serverLevel = (class_3218) world;
            // The chest is recorded for every click, before the lock check, so even a refused
            // click updates the last chest.
            BribeRiaSavedData.get(serverLevel).setLastChest(serverPlayer.method_5667(), pos);

            // Opening is decided by canOpen, while breaking below checks the owner alone.
            if (ChestLockCommand.isLocked(serverLevel, pos) && !ChestLockCommand.canOpen(serverPlayer, pos)) {
                BribeRiaSavedData data = BribeRiaSavedData.get(serverLevel);
                ChestLockCommand.LockInfo info = ChestUtils.getLockInfoForChest(data, serverLevel, pos);
                String ownerName = info != null ? info.ownerName : "unknown";
                String chestName = info != null && info.chestName != null ? info.chestName : "Unnamed Chest";
                serverPlayer.method_64398(class_2561.method_43470("\u00a7cChest \u00a7e" + chestName
                        + "\u00a7c is locked by \u00a7e" + ownerName + "\u00a7c."));
                // This result stops the open; every other path returns field_5811, so normal
                // handling continues.
                return class_1269.field_5814;
            }

            return class_1269.field_5811;
        });

        // Block breaking - only owner can break locked chests
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (!(world instanceof class_3218 serverLevel)) return true; // client-side, allow
            if (!(blockEntity instanceof class_2595)) return true; // not a chest, allow

            if (!ChestLockCommand.isLocked(serverLevel, pos)) return true; // not locked, allow

            // A non-server player gets null here, so the break is refused without any message.
            class_3222 serverPlayer = player instanceof class_3222 sp ? sp : null;
            BribeRiaSavedData data = BribeRiaSavedData.get(serverLevel);
            ChestLockCommand.LockInfo info = ChestUtils.getLockInfoForChest(data, serverLevel, pos);
            if (info != null && serverPlayer != null && info.ownerUUID.equals(serverPlayer.method_5667())) {
                // Owner breaking own chest: remove the lock
                ChestUtils.unlockChestPair(data, serverLevel, pos);
                return true; // allow break
            }

            // Not owner: block the break
            if (serverPlayer != null) {
                serverPlayer.method_64398(class_2561.method_43470("\u00a7cThis chest is locked! Only the owner can break it."));
            }

            return false; // block break
        });
    }

}
