/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();

    /** The online player, else null. */
    Player getPlayer();
}
