package com.briberia.data;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * A block position in a named world. toString() gives "world:x,y,z", the key that BribeRiaData
 * writes and parses back.
 */
public record LocationKey(String world, int x, int y, int z) {

    public static LocationKey fromBlock(Block block) {
        return new LocationKey(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    /** The block at this position, or null when the server has no world of that name. */
    public Block toBlock() {
        World w = Bukkit.getWorld(world);
        return w == null ? null : w.getBlockAt(x, y, z);
    }

    /** x and z in 26 bits each and y in 12, packed the way block positions are. */
    public long asLong() {
        // Masking keeps only the low bits, so y = -1 packs as 0xFFF, and two x values that differ
        // only above bit 25 pack to the same long.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFFL);
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public String toString() {
        return world + ":" + x + "," + y + "," + z;
    }
}
