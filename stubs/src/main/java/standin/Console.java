/* Part of the stand-in for the Paper server: not the real server, a plain one that lets BribeRia run. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.RayTraceResult;

/**
 * The console: plays the server and its players a line at a time (the README lists the lines).
 * What happens in the world is printed behind "* ".
 */
public final class Console {
    /**
     * Reads console lines and turns each one into a server command, a player action or a change to
     * the world. Lines that begin with a slash go to command dispatch. Other lines are split on
     * whitespace and chosen by their first word, and an unknown first word is taken as a player's
     * name. Each action raises its Bukkit event through server.happens and changes the world, a
     * chest or the player only when that returns true, then prints the result behind "* ". A
     * missing word, a bad number or an unknown material ends only that line, with a message.
     */
    private static final double REACH = 5.0;

    /** Starts a server in the working folder with the plugin jars named, and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out::println);
        for (String jar : args) {
            server.load(new File(jar));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.run(line);
        }
        server.stop();
    }

    static void run(StandInServer server, String line) {
        String text = line.trim();
        if (text.isEmpty()) return;
        if (text.startsWith("/")) {
            server.dispatch(server.console(), text.substring(1));
            return;
        }
        String[] w = text.split("\\s+");
        try {
            switch (w[0]) {
                case "join" -> join(server, w[1]);
                case "quit" -> quit(server, w[1]);
                case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "fill" -> fill(server, w);
                case "explode" -> explode(server, w);
                case "hopper" -> hopper(server, w);
                case "drop" -> drop(server, w);
                case "show" -> show(server, w);
                default -> playerLine(server, text, w);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            say(server, "cannot read the line \"" + text + "\": " + e.getMessage());
        }
    }

    private static void say(StandInServer server, String what) {
        server.print("* ", what);
    }

    private static Material material(String name) {
        Material type = Material.matchMaterial(name);
        if (type == null) throw new IllegalArgumentException("unknown material " + name);
        return type;
    }

    private static String name(Material type) {
        return type.name().toLowerCase(Locale.ROOT);
    }

    private static Block block(StandInWorld world, String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Material type(Block b) {
        return ((StandInWorld) b.getWorld()).getType(b.getX(), b.getY(), b.getZ());
    }

    private static void setType(Block b, Material type) {
        ((StandInWorld) b.getWorld()).setType(b.getX(), b.getY(), b.getZ(), type);
    }

    /** The chest at x y z of the default world, from w[1]; null, said, when there is none. */
    private static Chest chest(StandInServer server, String[] w) {
        Block b = block(server.world(StandInServer.DEFAULT_WORLD), w, 1);
        if (b.getState() instanceof Chest chest) return chest;
        say(server, "no chest at " + b);
        return null;
    }

    private static void join(StandInServer server, String name) {
        StandInPlayer p = server.join(name);
        say(server, p.getName() + " joined");
        PlayerCommandSendEvent event = new PlayerCommandSendEvent(server.labels());
        server.callEvent(event);
        server.print("[" + p.getName() + " commands] ", String.join(", ", event.getCommands()));
    }

    private static void quit(StandInServer server, String name) {
        StandInPlayer p = server.player(name);
        if (p == null || !p.online) {
            say(server, name + " is not online");
            return;
        }
        // A server closes what the player has open before it tells of the quit.
        if (p.open != null) server.callEvent(new InventoryCloseEvent(p));
        server.callEvent(new PlayerQuitEvent(p));
        p.online = false;
        p.open = null;
        say(server, p.getName() + " left");
    }

    private static void fill(StandInServer server, String[] w) {
        Chest chest = chest(server, w);
        if (chest == null) return;
        String label = w.length > 6 ? String.join(" ", List.of(w).subList(6, w.length)) : null;
        int added = ((StandInInventory) chest.getInventory()).add(material(w[4]), Integer.parseInt(w[5]), label == null ? null : new Named(label));
        say(server, "filled " + added + " x " + name(material(w[4])) + (label == null ? "" : " named " + label) + " into the chest at " + chest.getBlock());
    }

    /** The item data that fill can give: a display name. */
    private record Named(String label) implements ItemMeta {
        public boolean hasDisplayName() {
            return true;
        }

        public String getDisplayName() {
            return label;
        }
    }

    private static void explode(StandInServer server, String[] w) {
        StandInWorld world = server.world(StandInServer.DEFAULT_WORLD);
        Block centre = block(world, w, 1);
        int r = Integer.parseInt(w[4]);
        List<Block> blocks = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    Block b = world.getBlockAt(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // Every non-air block within radius r of the centre is listed; for example, r
                    // = 1 lists at most the centre and its six face neighbours. This is unlike
                    // Paper, where the blocks an explosion takes depend on blast resistance and
                    // random rays.
                    if (dx * dx + dy * dy + dz * dz <= r * r && !type(b).isAir()) blocks.add(b);
                }
            }
        }
        boolean byBlock = w.length > 5 && w[5].equals("block");
        Event event = byBlock ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks);
        if (!server.happens(event)) {
            say(server, "the explosion broke nothing");
            return;
        }
        blocks.forEach(b -> setType(b, Material.AIR));
        say(server, "the explosion removed " + blocks.size() + " blocks");
    }

    private static void hopper(StandInServer server, String[] w) {
        Chest chest = chest(server, w);
        if (chest == null) return;
        StandInInventory chestInventory = (StandInInventory) chest.getInventory();
        // This hopper inventory has no holder, unlike Paper, where a hopper's inventory is held by
        // its Hopper block state, so a listener that reads the holder of the source or destination
        // gets null here.
        StandInInventory hopper = new StandInInventory(null, 5);
        if (w.length > 4) {
            Material type = material(w[4]);
            if (server.happens(new InventoryMoveItemEvent(hopper, chestInventory)) && chestInventory.add(type, 1) == 1) {
                say(server, "the hopper pushed 1 x " + name(type) + " into the chest at " + chest.getBlock());
            } else {
                say(server, "the hopper moved nothing");
            }
            return;
        }
        Material type = null;
        for (ItemStack stack : chestInventory.getContents()) {
            if (stack != null) {
                type = stack.getType();
                break;
            }
        }
        if (type != null && server.happens(new InventoryMoveItemEvent(chestInventory, hopper))) {
            chestInventory.remove(type, 1);
            say(server, "the hopper pulled 1 x " + name(type) + " out of the chest at " + chest.getBlock());
        } else {
            say(server, "the hopper moved nothing");
        }
    }

    private static void drop(StandInServer server, String[] w) {
        Chest chest = chest(server, w);
        if (chest == null) return;
        Material type = material(w[4]);
        Inventory inventory = chest.getInventory();
        if (server.happens(new InventoryPickupItemEvent(inventory)) && ((StandInInventory) inventory).add(type, 1) == 1) {
            say(server, "the chest at " + chest.getBlock() + " picked up 1 x " + name(type));
        } else {
            say(server, "the " + name(type) + " stays on the ground");
        }
    }

    private static void show(StandInServer server, String[] w) {
        Block b = block(server.world(StandInServer.DEFAULT_WORLD), w, 1);
        if (!(b.getState() instanceof Chest chest)) {
            say(server, b + ": " + name(type(b)));
            return;
        }
        StringBuilder s = new StringBuilder(b + ": chest");
        Inventory inventory = chest.getInventory();
        if (inventory.getSize() > 27) s.append(" (double)");
        boolean empty = true;
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack == null) continue;
            empty = false;
            s.append("\n  slot ").append(i).append(": ").append(stack.getAmount()).append(" x ").append(name(stack.getType()));
            if (stack.hasItemMeta()) s.append(" named ").append(stack.getItemMeta().getDisplayName());
        }
        say(server, s + (empty ? ", empty" : ""));
    }

    private static void playerLine(StandInServer server, String text, String[] w) {
        StandInPlayer p = server.player(w[0]);
        if (p == null || !p.online) {
            say(server, w[0] + " is not online");
            return;
        }
        if (w[1].startsWith("/")) {
            server.dispatch(p, text.substring(text.indexOf('/') + 1));
            return;
        }
        switch (w[1]) {
            case "world" -> {
                p.world = server.world(w[2]);
                p.looked = null;
                server.callEvent(new PlayerChangedWorldEvent(p));
                say(server, p.getName() + " is in the world " + w[2]);
            }
            case "place" -> place(server, p, w);
            case "look" -> {
                p.looked = block(p.world, w, 2);
                p.lookDistance = w.length > 5 ? Double.parseDouble(w[5]) : 2;
            }
            case "open" -> open(server, p);
            case "put", "take" -> putOrTake(server, p, w);
            case "close" -> {
                if (p.open == null) return;
                server.callEvent(new InventoryCloseEvent(p));
                p.open = null;
                say(server, p.getName() + " closed the chest");
            }
            case "break" -> breakBlock(server, p);
            default -> throw new IllegalArgumentException("no such action " + w[1]);
        }
    }

    private static void place(StandInServer server, StandInPlayer p, String[] w) {
        Block b = block(p.world, w, 2);
        Material type = w.length > 5 ? material(w[5]) : Material.CHEST;
        if (!type(b).isAir()) {
            say(server, "there is already a block at " + b);
            return;
        }
        setType(b, type);
        if (server.happens(new BlockPlaceEvent(b, p))) {
            say(server, p.getName() + " placed " + name(type) + " at " + b);
        } else {
            setType(b, Material.AIR);
            say(server, "the " + name(type) + " at " + b + " was taken away again");
        }
    }

    /** The block within reach that the player looks at, or null, said. */
    private static Block reached(StandInServer server, StandInPlayer p) {
        RayTraceResult hit = p.rayTraceBlocks(REACH, FluidCollisionMode.NEVER);
        if (hit == null) say(server, p.getName() + " reaches no block");
        return hit == null ? null : hit.getHitBlock();
    }

    private static void open(StandInServer server, StandInPlayer p) {
        Block b = reached(server, p);
        if (b == null) return;
        if (!server.happens(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, b))) {
            say(server, "the click on " + b + " was denied");
            return;
        }
        if (!(b.getState() instanceof Chest chest)) return;
        if (server.happens(new InventoryOpenEvent(p, chest.getInventory()))) {
            p.open = chest.getInventory();
            say(server, p.getName() + " opened the chest at " + b);
        } else {
            say(server, "the chest at " + b + " did not open");
        }
    }

    private static void putOrTake(StandInServer server, StandInPlayer p, String[] w) {
        if (p.open == null) {
            say(server, p.getName() + " has no chest open");
            return;
        }
        Material type = material(w[2]);
        int n = Integer.parseInt(w[3]);
        StandInInventory inventory = (StandInInventory) p.open;
        boolean put = w[1].equals("put");
        int done = put ? inventory.add(type, n) : inventory.remove(type, n);
        say(server, p.getName() + (put ? " put " : " took ") + done + " x " + name(type));
    }

    private static void breakBlock(StandInServer server, StandInPlayer p) {
        Block b = reached(server, p);
        if (b == null) return;
        if (!server.happens(new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, b))) {
            say(server, "the click on " + b + " was denied");
        } else if (!server.happens(new BlockDamageEvent(p, b))) {
            say(server, "the " + name(type(b)) + " at " + b + " took no damage");
        } else if (!server.happens(new BlockBreakEvent(b, p))) {
            say(server, "the " + name(type(b)) + " at " + b + " did not break");
        } else {
            Material was = type(b);
            setType(b, Material.AIR);
            say(server, p.getName() + " broke the " + name(was) + " at " + b);
        }
    }

    private Console() {}
}
