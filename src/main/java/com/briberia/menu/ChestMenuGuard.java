package com.briberia.menu;

import com.briberia.permission.ChestAccess;

import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_3222;

/**
 * Utility class to close chest interfaces for players who lack permission.
 */
public final class ChestMenuGuard {

    /**
     * Checks if the player's currently-open menu is a chest menu, and if so,
     * verifies they are allowed to open chests. If not, the menu
     * is closed immediately.
     *
     * @param player the player to check
     */
    public static void enforce(class_3222 player) {
        // The open menu is read fresh on each call, so a menu swapped since the last check is
        // still caught.
        class_1703 menu = player.field_7512;
        // Non-chest menus are left alone; with canOpenChest always false, every chest menu gets
        // closed.
        if (!(menu instanceof class_1707) || ChestAccess.canOpenChest(player)) {
            return;
        }
        player.method_7346();
    }

    private ChestMenuGuard() {
        // Utility class
    }
}
