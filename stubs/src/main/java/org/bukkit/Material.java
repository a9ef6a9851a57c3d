/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit;

import java.util.Locale;

/** A few materials of the game, each with its stack size. */
public enum Material {
    AIR(0), CHEST(64), HOPPER(64), STONE(64), COBBLESTONE(64), DIRT(64), SAND(64), GLASS(64), OAK_LOG(64),
    OAK_PLANKS(64), STICK(64), TORCH(64), COAL(64), IRON_INGOT(64), GOLD_INGOT(64), DIAMOND(64), EMERALD(64),
    REDSTONE(64), TNT(64), BREAD(64), ENDER_PEARL(16), SNOWBALL(16), EGG(16), DIAMOND_SWORD(1), DIAMOND_PICKAXE(1);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public boolean isAir() { return this == AIR; }

    public int getMaxStackSize() { return maxStackSize; }

    /** The material named, in any case, with or without "minecraft:", spaces standing for underscores; else null. */
    public static Material matchMaterial(String name) {
        // Unlike Paper, this trims the name and keeps punctuation, which Paper drops.
        String key = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        for (Material m : values()) {
            if (m.name().equals(key)) return m;
        }
        return null;
    }
}
