/*
 * Adds the mod's fourteen commands to the dispatcher each time the command registration callback
 * fires.
 */
package com.briberia.events;

import com.briberia.command.ChestActivityCommand;
import com.briberia.command.ChestDetailsCommand;
import com.briberia.command.BribeRiaHelpCommand;
import com.briberia.command.ChestItemsCommand;
import com.briberia.command.ChestLockCommand;
import com.briberia.command.ChestPermissionCommand;
import com.briberia.command.ChestRenameCommand;
import com.briberia.command.ChestSearchCommand;
import com.briberia.command.ChestTrustCommand;
import com.briberia.command.ChestUnlockCommand;
import com.briberia.command.ItemTakeCommand;
import com.briberia.command.ItemTransferCommand;
import com.briberia.command.LastChestCommand;
import com.briberia.command.TransferResponseCommand;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class FabricCommandEvents {
    public static void register() {
        // The registryAccess and environment arguments are ignored, so every command is registered
        // in every environment, in the order of the calls below.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            ChestLockCommand.register(dispatcher);
            ChestPermissionCommand.register(dispatcher);
            ChestItemsCommand.register(dispatcher);
            ChestDetailsCommand.register(dispatcher);
            ChestRenameCommand.register(dispatcher);
            ChestSearchCommand.register(dispatcher);
            ChestTrustCommand.register(dispatcher);
            ItemTakeCommand.register(dispatcher);
            ItemTransferCommand.register(dispatcher);
            TransferResponseCommand.register(dispatcher);
            ChestUnlockCommand.register(dispatcher);
            LastChestCommand.register(dispatcher);
            ChestActivityCommand.register(dispatcher);
            BribeRiaHelpCommand.register(dispatcher);

        });
    }
}
