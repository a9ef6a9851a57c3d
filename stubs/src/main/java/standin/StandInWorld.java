/* Part of the stand-in for the Paper server: not the real server, a plain one that lets BribeRia run. */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/** A world of blocks by position; every block is air until placed. */
public class StandInWorld implements World {
    private static final int[][] BESIDE = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    private final String name;
    private final Map<List<Integer>, Material> types = new HashMap<>();
    private final Map<List<Integer>, StandInChest> chests = new HashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    Material getType(int x, int y, int z) {
        return types.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    StandInChest getChest(int x, int y, int z) {
        return chests.get(List.of(x, y, z));
    }

    /** Sets a block: a new chest pairs with a single chest right beside it; a removed half unpairs the other. */
    void setType(int x, int y, int z, Material type) {
        List<Integer> key = List.of(x, y, z);
        StandInChest old = chests.remove(key);
        if (old != null) old.unpair();
        if (type.isAir()) {
            types.remove(key);
        } else {
            types.put(key, type);
        }
        if (type != Material.CHEST) return;
        StandInChest chest = new StandInChest(getBlockAt(x, y, z));
        chests.put(key, chest);
        // This stub pairs a new chest with the first unpaired chest beside it, checked in this
        // order, whichever way either chest faces; in Paper, two chests join only when both face
        // the same way.
        for (int[] d : BESIDE) {
            StandInChest other = getChest(x + d[0], y, z + d[1]);
            if (other != null && other.partner() == null) {
                chest.pairWith(other);
                return;
            }
        }
    }

    /** The blocks as JSON: position, type, and for a chest its own slots and the half it pairs with. */
    JsonArray save() {
        JsonArray blocks = new JsonArray();
        types.forEach((pos, type) -> {
            JsonObject b = new JsonObject();
            b.add("pos", ints(pos));
            b.addProperty("type", type.name());
            StandInChest chest = chests.get(pos);
            if (chest != null) {
                JsonArray items = new JsonArray();
                for (ItemStack stack : chest.getBlockInventory().getContents()) {
                    items.add(stack == null ? "" : stack.getType().name() + " " + stack.getAmount());
                }
                b.add("items", items);
                if (chest.partner() != null) b.add("pair", ints(key(chest.partner().getBlock())));
            }
            blocks.add(b);
        });
        return blocks;
    }

    /** Puts back the blocks that save wrote, pairing the chests as they were. */
    void load(JsonArray blocks) {
        for (JsonElement e : blocks) {
            JsonObject b = e.getAsJsonObject();
            List<Integer> pos = key(b.getAsJsonArray("pos"));
            Material type = Material.valueOf(b.get("type").getAsString());
            types.put(pos, type);
            if (type != Material.CHEST) continue;
            StandInChest chest = new StandInChest(getBlockAt(pos.get(0), pos.get(1), pos.get(2)));
            chests.put(pos, chest);
            JsonArray items = b.getAsJsonArray("items");
            for (int slot = 0; slot < items.size(); slot++) {
                String[] item = items.get(slot).getAsString().split(" ");
                if (item.length == 2) chest.getBlockInventory().setItem(slot, new ItemStack(Material.valueOf(item[0]), Integer.parseInt(item[1])));
            }
        }
        for (JsonElement e : blocks) {
            JsonObject b = e.getAsJsonObject();
            StandInChest chest = chests.get(key(b.getAsJsonArray("pos")));
            if (b.has("pair") && chest.partner() == null) chest.pairWith(chests.get(key(b.getAsJsonArray("pair"))));
        }
    }

    private static List<Integer> key(Block b) {
        return List.of(b.getX(), b.getY(), b.getZ());
    }

    private static List<Integer> key(JsonArray a) {
        return List.of(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
    }

    private static JsonArray ints(List<Integer> pos) {
        JsonArray a = new JsonArray();
        pos.forEach(a::add);
        return a;
    }
}
