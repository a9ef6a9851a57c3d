/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);
}
