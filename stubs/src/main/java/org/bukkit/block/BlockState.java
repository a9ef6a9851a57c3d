/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.block;

import org.bukkit.Location;

public interface BlockState {
    Block getBlock();

    Location getLocation();
}
