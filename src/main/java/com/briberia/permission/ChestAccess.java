package com.briberia.permission;

import net.minecraft.class_3222;

/**
 * Permission checker for chest access.
 */
public final class ChestAccess {

    /**
     * Checks if the player has permission to open chests.
     * Currently no player is allowed to open chests.
     *
     * @param player the player to check
     * @return always false
     */
    public static boolean canOpenChest(class_3222 player) {
        // Every caller that gates chest menus on this method denies all players until this returns
        // something else.
        return false;
    }

    private ChestAccess() {
        // Utility class
    }
}
