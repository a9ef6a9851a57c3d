/* Part of the stand-in for the Paper server: not the real server, a plain one that lets BribeRia run. */
package standin;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.Inventory;

/** A chest block's state: its own 27 slots, and the pair it forms with a chest beside it. */
public class StandInChest implements Chest {
    private final Block block;
    private final StandInInventory own = new StandInInventory(this, 27);
    private StandInChest partner;
    private DoubleChest pair;

    StandInChest(Block block) {
        this.block = block;
    }

    StandInChest partner() {
        return partner;
    }

    /** The half with the smaller x, else the smaller z, is the left side. */
    void pairWith(StandInChest other) {
        // Left follows coordinates alone here; in the real game it follows the chest's facing.
        boolean left = block.getX() < other.block.getX() || block.getX() == other.block.getX() && block.getZ() < other.block.getZ();
        pair = left ? new DoubleChest(this, other) : new DoubleChest(other, this);
        other.pair = pair;
        partner = other;
        other.partner = this;
    }

    void unpair() {
        if (partner == null) return;
        partner.partner = null;
        partner.pair = null;
        partner = null;
        pair = null;
    }

    @Override
    public Inventory getInventory() {
        return pair != null ? pair.getInventory() : own;
    }

    @Override
    public Inventory getBlockInventory() {
        return own;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }
}
