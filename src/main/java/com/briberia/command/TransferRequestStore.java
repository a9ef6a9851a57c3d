/*
 * Keeps per-player transfer state in memory in three static maps. Selections are keyed by the
 * requester, pending approval requests by the chest owner who must answer, and cooldowns by the
 * requester, holding the time of that requester's last transfer. Nothing here is saved to disk,
 * and clearAll empties all three maps at once.
 */
package com.briberia.command;

import com.briberia.data.LocationKey;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class TransferRequestStore {
    /**
     * A request older than 30 seconds counts as expired. This is checked only when a request is
     * read, and nothing here removes expired entries.
     */
    static final long REQUEST_TTL_MILLIS = 30000;
    /**
     * Each requester must wait 7 seconds after a transfer before the next one.
     */
    static final long TRANSFER_COOLDOWN_MILLIS = 7000;

    static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
    static final Map<UUID, PendingRequest> PENDING = new HashMap<>();
    static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    public static void clearAll() {
        SELECTIONS.clear();
        PENDING.clear();
        COOLDOWNS.clear();
    }

    public static long getCooldownRemainingMillis(UUID playerUUID) {
        Long last = COOLDOWNS.get(playerUUID);
        if (last == null) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - last;
        long remaining = TRANSFER_COOLDOWN_MILLIS - elapsed;
        // Example: a last transfer 2500 ms ago leaves 7000 - 2500 = 4500. After 7 seconds this
        // stays at 0 and the map entry is kept.
        return Math.max(0, remaining);
    }

    public static void setCooldown(UUID playerUUID) {
        COOLDOWNS.put(playerUUID, System.currentTimeMillis());
    }

    /**
     * Each owner holds at most one request. An expired one is overwritten, while a live one makes
     * this refuse and tell the requester.
     */
    public static boolean storePending(UUID ownerUUID, PendingRequest request, Player requester) {
        PendingRequest existing = PENDING.get(ownerUUID);
        if (existing != null && !existing.isExpired()) {
            requester.sendMessage(ChatColor.RED + "That chest owner already has a pending request.");
            return false;
        }
        PENDING.put(ownerUUID, request);
        return true;
    }

    public static void removePending(UUID ownerUUID) {
        PENDING.remove(ownerUUID);
    }

    public static PendingRequest getPending(UUID ownerUUID) {
        return PENDING.get(ownerUUID);
    }

    public static void putSelection(UUID requesterUUID, Selection selection) {
        SELECTIONS.put(requesterUUID, selection);
    }

    public static Selection getSelection(UUID requesterUUID) {
        return SELECTIONS.get(requesterUUID);
    }

    public static void removeSelection(UUID requesterUUID) {
        SELECTIONS.remove(requesterUUID);
    }

    private TransferRequestStore() {
    }

    public enum RequestType {
        SOURCE_SELECTION,
        DEST_TRANSFER
    }

    public record Selection(UUID requesterUUID, LocationKey sourcePos, Map<Material, Integer> items,
                            UUID sourceOwnerUUID, boolean sourceApproved, long createdAtMillis) {
        /**
         * Records cannot be changed, so approval yields a new Selection that has to be stored
         * again with putSelection.
         */
        public Selection withSourceApproved(boolean approved) {
            return new Selection(requesterUUID, sourcePos, items, sourceOwnerUUID, approved, createdAtMillis);
        }
    }

    public record PendingRequest(RequestType type, UUID ownerUUID, UUID requesterUUID,
                                 LocationKey sourcePos, LocationKey targetPos,
                                 Map<Material, Integer> items, long createdAtMillis) {
        /**
         * The test is strictly greater than, so a request exactly 30000 ms old is still live.
         */
        public boolean isExpired() {
            return (System.currentTimeMillis() - createdAtMillis) > REQUEST_TTL_MILLIS;
        }
    }
}
