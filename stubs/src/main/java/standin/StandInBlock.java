/* Part of the stand-in for the Paper server: not the real server, a plain one that lets BribeRia run. */
package standin;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/** A position in a world; its state is the chest there, or the block itself for any other type. */
public class StandInBlock implements Block, BlockState {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public BlockState getState() {
        StandInChest chest = world.getChest(x, y, z);
        // Gives live objects, the block itself for a non-chest; Paper returns a fresh snapshot
        // each call.
        return chest != null ? chest : this;
    }

    @Override
    public BlockData getBlockData() {
        return () -> world.getType(x, y, z);
    }

    @Override
    public Block getBlock() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + z;
    }
}
