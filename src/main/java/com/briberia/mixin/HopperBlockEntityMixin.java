/*
 * Makes class_2281.method_17458 return null for locked chests when allowBlockedChest is true on a
 * server level; otherwise the original method runs.
 */
package com.briberia.mixin;

import com.briberia.command.ChestLockCommand;

import net.minecraft.class_1263;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns no container for locked chests when the lookup allows blocked chests,
 * so automation such as hoppers cannot access their contents.
 */
@Mixin(class_2281.class)
public abstract class HopperBlockEntityMixin {

    @Inject(method = "method_17458", at = @At("HEAD"), cancellable = true)
    private static void briberia$blockLockedChestContainers(
        class_2281 block,
        class_2680 state,
        class_1937 level,
        class_2338 pos,
        boolean allowBlockedChest,
        CallbackInfoReturnable<class_1263> cir
    ) {
        // Calls with allowBlockedChest false, or from non-server levels, skip the check; the
        // pattern match supplies the class_3218 that isLocked takes.
        if (!allowBlockedChest || !(level instanceof class_3218 serverLevel)) {
            return;
        }

        if (ChestLockCommand.isLocked(serverLevel, pos)) {
            // Setting a return value at HEAD cancels the original method, so no container is
            // looked up.
            cir.setReturnValue(null);
        }
    }
}
