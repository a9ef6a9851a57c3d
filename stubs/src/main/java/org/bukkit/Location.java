/* Stand-in for the Paper API, not the real one: only the members BribeRia calls, served by the stand-in server (standin.StandInServer). */
package org.bukkit;

import java.util.Objects;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world) && x == l.x && y == l.y && z == l.z;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z); }

    /**
     * Paper prints every field; this prints only block coordinates.
     */
    @Override
    public String toString() { return (world == null ? "?" : world.getName()) + " " + getBlockX() + ", " + getBlockY() + ", " + getBlockZ(); }
}
