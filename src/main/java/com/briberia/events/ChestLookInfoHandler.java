/*
 * On every server tick, puts a line in each player's action bar describing the chest they are
 * looking at: its name, owner, coordinates and lock state. onPlayerTick raycasts, resolves the hit
 * to a canonical chest position, reads the lock record and sends the styled text from
 * buildMessage. LAST_DISPLAY remembers, per player, that a line is showing. When the ray stops
 * finding a chest, noteMiss clears the line once and forgets the player, so an empty message is
 * not resent every tick.
 */
package com.briberia.events;

import com.briberia.command.ChestLockCommand;
import com.briberia.data.BribeRiaSavedData;
import com.briberia.util.ChestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

public class ChestLookInfoHandler {
    /**
     * This is the number of misses allowed before clearing; missTicks starts at 0, so the first
     * miss reaches 1 and clears right away.
     */
    private static final long MISS_CLEAR_TICKS = 1L;
    private static final double LOOK_DISTANCE = 5.0D;
    private static final Map<UUID, DisplayState> LAST_DISPLAY = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                onPlayerTick(player);
            }
        });
    }

    public static void onPlayerTick(class_3222 player) {
        if (!(player.method_51469() instanceof class_3218 serverLevel)) {
            return;
        }

        DisplayState previous = LAST_DISPLAY.get(player.method_5667());

        class_239 hit = player.method_5745(LOOK_DISTANCE, 1.0f, false);
        // Any hit type other than field_1332 counts as a miss.
        if (hit.method_17783() != class_239.class_240.field_1332) {
            noteMiss(player, previous);
            return;
        }

        class_2338 pos = ((class_3965) hit).method_17777();
        class_2586 blockEntity = serverLevel.method_8321(pos);
        if (!(blockEntity instanceof class_2595)) {
            noteMiss(player, previous);
            return;
        }

        // The canonical position lets both halves of a double chest look up the same lock record.
        class_2338 canonicalPos = ChestUtils.getCanonicalPos(serverLevel, pos);
        if (!ChestUtils.isChestPresent(serverLevel, canonicalPos)) {
            noteMiss(player, previous);
            return;
        }

        BribeRiaSavedData data = BribeRiaSavedData.get(serverLevel);
        ChestLockCommand.LockInfo info = ChestUtils.getLockInfoForChest(data, serverLevel, canonicalPos);
        // A lock record alone is not enough to show the chest as locked; isLocked must also agree.
        boolean locked = info != null && ChestUtils.isLocked(data, serverLevel, canonicalPos);

        // With no record, the line shows "Unnamed Chest", owner "none", and the unlocked tag.
        String chestName = info != null && info.chestName != null ? info.chestName : "Unnamed Chest";
        String ownerName = info != null ? info.ownerName : "none";
        String coords = formatCoordinates(serverLevel, canonicalPos);
        class_2561 message = buildMessage(chestName, coords, ownerName, locked);
        player.method_7353(message, true);
        // The line is resent on every tick while the player keeps looking, and each send resets
        // the miss count to 0.
        LAST_DISPLAY.put(player.method_5667(), new DisplayState(canonicalPos, 0L));
    }

    private static void noteMiss(class_3222 player, DisplayState previous) {
        // No line was shown before, so there is nothing to clear.
        if (previous == null) {
            return;
        }

        long nextMissTicks = previous.missTicks + 1L;
        if (nextMissTicks < MISS_CLEAR_TICKS) {
            LAST_DISPLAY.put(player.method_5667(), previous.withMissTicks(nextMissTicks));
            return;
        }
        
        LAST_DISPLAY.remove(player.method_5667());
        // Sending empty text overwrites the action bar line.
        player.method_7353(class_2561.method_43473(), true);
    }

    private static String formatCoordinates(class_3218 level, class_2338 pos) {
        List<class_2338> positions = ChestUtils.getChestPositions(level, pos);
        if (positions.size() == 2) {
            return positions.get(0).method_23854() + " & " + positions.get(1).method_23854();
        }
        return pos.method_23854();
    }

    /**
     * The shown code stores pos but reads only missTicks.
     */
    private record DisplayState(class_2338 pos, long missTicks) {
        private DisplayState withMissTicks(long missTicks) {
            return new DisplayState(pos, missTicks);
        }
    }

    /**
     * Produces "name (owner) [coords] [LOCKED]" or "... [Unlocked]", each part with its own
     * formatting constant; the tag's text and formatting depend on locked.
     */
    private static class_2561 buildMessage(String chestName, String coords, String ownerName, boolean locked) {
        return class_2561.method_43470(chestName)
                .method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" (").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(ownerName).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(") [").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(coords).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(locked ? "[LOCKED]" : "[Unlocked]")
                        .method_27692(locked ? class_124.field_1061 : class_124.field_1060));
    }

    private ChestLookInfoHandler() {}
}
