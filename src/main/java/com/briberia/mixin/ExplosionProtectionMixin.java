/*
 * Replaces the list returned by method_61740 with a copy lacking every class_2281 position
 * ChestLockCommand reports as locked. The shadowed method_64504 supplies the level for block and
 * lock lookups; other positions keep their order.
 */
package com.briberia.mixin;

import com.briberia.command.ChestLockCommand;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents explosions from destroying locked chests.
 * Locked chests are removed from the list of exploded positions regardless of the source.
 * Other blocks can still be destroyed by explosions.
 */
@Mixin(class_9892.class)
public abstract class ExplosionProtectionMixin {

    @Shadow
    public abstract class_3218 method_64504();

    /**
     * Runs at RETURN to read the finished list; setReturnValue requires cancellable.
     */
    @Inject(method = "method_61740", at = @At("RETURN"), cancellable = true)
    private void briberia$excludeLockedChests(CallbackInfoReturnable<List<class_2338>> cir) {
        List<class_2338> explodedPositions = cir.getReturnValue();
        // Null or empty results pass through untouched.
        if (explodedPositions == null || explodedPositions.isEmpty()) {
            return;
        }

        class_3218 level = method_64504();
        // Filters a copy, leaving the returned list object unmodified; the type check
        // short-circuits so isLocked only sees class_2281 positions.
        List<class_2338> filteredPositions = new ArrayList<>(explodedPositions);
        filteredPositions.removeIf(pos ->
            level.method_8320(pos).method_26204() instanceof class_2281 &&
            ChestLockCommand.isLocked(level, pos)
        );

        cir.setReturnValue(filteredPositions);
    }
}
