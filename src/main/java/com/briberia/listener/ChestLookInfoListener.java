/*
 * Shows each online player an action-bar line describing the chest they are looking at: its name,
 * owner, coordinates and lock state. A repeating task calls onPlayerTick for every online player
 * on every tick. Each call ray-traces up to five blocks, resolves the chest to its canonical
 * position, sends the message and records the shown position in LAST_DISPLAY. When the player
 * looks away, noteMiss clears the bar and forgets the entry.
 */
package com.briberia.listener;

import com.briberia.BribeRiaPlugin;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.data.LockInfo;
import com.briberia.util.ChestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ChestLookInfoListener {
    private static final double LOOK_DISTANCE = 5.0;
    private static final long MISS_CLEAR_TICKS = 1L;
    /**
     * Keyed by player UUID; a plain HashMap serves because the timer task runs on the main server
     * thread.
     */
    private static final Map<UUID, DisplayState> LAST_DISPLAY = new HashMap<>();

    private record DisplayState(LocationKey posKey, long missTicks) {
        private DisplayState withMissTicks(long missTicks) {
            return new DisplayState(posKey, missTicks);
        }
    }

    /**
     * Starts after one tick and repeats every tick, so the bar stays refreshed while the player
     * keeps looking at a chest.
     */
    public static void startTask(BribeRiaPlugin plugin) {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    onPlayerTick(player);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    public static void onPlayerTick(Player player) {
        DisplayState previous = LAST_DISPLAY.get(player.getUniqueId());
        Block hitBlock = ChestUtils.getTargetBlock(player, LOOK_DISTANCE);
        // The block's state is checked rather than its type, so only blocks whose state is a Chest
        // count.
        if (hitBlock == null || !(hitBlock.getState() instanceof Chest)) {
            noteMiss(player, previous);
            return;
        }
        LocationKey posKey = LocationKey.fromBlock(hitBlock);
        // The canonical position makes both halves of a double chest resolve to the same lock
        // record and coordinates.
        LocationKey canonicalPos = ChestUtils.getCanonicalPos(posKey);
        if (!ChestUtils.isChestPresent(canonicalPos)) {
            noteMiss(player, previous);
            return;
        }

        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        LockInfo info = ChestUtils.getLockInfoForChest(data, canonicalPos);
        // A chest counts as locked only when a lock record exists and isLocked agrees; with no
        // record the owner shows as "none".
        boolean locked = info != null && ChestUtils.isLocked(data, canonicalPos);
        String chestName = info != null && info.getChestName() != null ? info.getChestName() : "Unnamed Chest";
        String ownerName = info != null ? info.getOwnerName() : "none";
        String coords = formatCoordinates(canonicalPos);
        Component message = buildMessage(chestName, coords, ownerName, locked);
        player.sendActionBar(message);
        // Resetting missTicks to 0 restarts the look-away count.
        LAST_DISPLAY.put(player.getUniqueId(), new DisplayState(canonicalPos, 0L));
    }

    // Clears the action bar once the player has looked away long enough
    private static void noteMiss(Player player, DisplayState previous) {
        // With no previous display there is nothing to clear, so players who never looked at a
        // chest are not sent empty action bars.
        if (previous == null) {
            return;
        }
        // Example: a freshly shown entry has missTicks 0, so the first miss gives 1, which is not
        // below MISS_CLEAR_TICKS of 1, and the bar is cleared on that same tick.
        long nextMissTicks = previous.missTicks() + MISS_CLEAR_TICKS;
        if (nextMissTicks < MISS_CLEAR_TICKS) {
            LAST_DISPLAY.put(player.getUniqueId(), previous.withMissTicks(nextMissTicks));
            return;
        }
        LAST_DISPLAY.remove(player.getUniqueId());
        player.sendActionBar(Component.empty());
    }

    private static String formatCoordinates(LocationKey posKey) {
        List<LocationKey> positions = ChestUtils.getChestPositions(posKey);
        if (positions.size() == 2) {
            return positions.get(0).toShortString() + " & " + positions.get(1).toShortString();
        }
        return posKey.toShortString();
    }

    /**
     * Layout is the chest name in yellow, the owner in round brackets, the coordinates in square
     * brackets, then [LOCKED] in red or [Unlocked] in green.
     */
    private static Component buildMessage(String chestName, String coords, String ownerName, boolean locked) {
        return Component.text(chestName, NamedTextColor.YELLOW)
                .append(Component.text(" (", NamedTextColor.GRAY))
                .append(Component.text(ownerName, NamedTextColor.WHITE))
                .append(Component.text(") [", NamedTextColor.GRAY))
                .append(Component.text(coords, NamedTextColor.WHITE))
                .append(Component.text("] ", NamedTextColor.GRAY))
                .append(Component.text(locked ? "[LOCKED]" : "[Unlocked]", locked ? NamedTextColor.RED : NamedTextColor.GREEN));
    }
}
