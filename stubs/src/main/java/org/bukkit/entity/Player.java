/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.util.RayTraceResult;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender, Audience {
    World getWorld();

    /** The block the player looks at, when it is not air and within maxDistance; else null. */
    RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode mode);

    /** Shows this player a block as if it were there, without changing the world. */
    void sendBlockChange(Location location, BlockData data);
}
