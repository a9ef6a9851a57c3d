/* Part of the stand-in for the Paper server: not the real server, a plain one that lets BribeRia run. */
package standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.util.RayTraceResult;

/** A player the console plays; it also stands for an offline player that the server was asked about. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    boolean online;
    boolean playedBefore;
    StandInWorld world;
    Block looked;
    double lookDistance;
    Inventory open;
    private String actionBar = "";

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] ", message);
    }

    @Override
    public void sendActionBar(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        // Repeating the text already shown prints nothing here, and empty text prints "cleared"; a
        // real server sends every action bar to the client.
        if (text.equals(actionBar)) return;
        actionBar = text;
        server.print("[" + name + " action bar] ", text.isEmpty() ? "cleared" : text);
    }

    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode mode) {
        // No ray is traced: the block stored in looked is returned if it is close enough and not
        // air, and the fluid mode is ignored, unlike Bukkit's trace along the view.
        if (looked == null || lookDistance > maxDistance) return null;
        boolean air = ((StandInWorld) looked.getWorld()).getType(looked.getX(), looked.getY(), looked.getZ()).isAir();
        return air ? null : new RayTraceResult(looked);
    }

    @Override
    public void sendBlockChange(Location location, BlockData data) {
        server.print("[" + name + " block change] ", location.getBlockX() + ", " + location.getBlockY() + ", "
                + location.getBlockZ() + " " + data.getMaterial().name().toLowerCase());
    }
}
