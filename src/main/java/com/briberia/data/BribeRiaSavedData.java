/*
 * Keeps per-level records of locked chests, per-chest lists of allowed players and each player's
 * last chest position, and converts them to and from a serialized form with Mojang's Codec
 * library. Three maps hold the live state. On load, CODEC decodes three optional lists of small
 * private records, and the private constructor rebuilds the maps from them. On save, the three
 * list getters flatten the maps back into those records. Mutating methods edit a map and then call
 * method_80, but renameChest and removePermission skip that call when nothing was found.
 */
package com.briberia.data;

import com.briberia.command.ChestLockCommand;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

public class BribeRiaSavedData extends class_18 {
    private static final String DATA_ID = "briberia_locked_chests";

    /**
     * Positions are stored as one long: method_10063 turns a position into the long when encoding,
     * and method_10092 rebuilds the position when decoding.
     */
    private static final Codec<class_2338> BLOCK_POS_CODEC = Codec.LONG.xmap(
        class_2338::method_10092,
        class_2338::method_10063
    );

    /**
     * UUIDs are written in their standard text form, and UUID.fromString must be able to parse
     * whatever is read back.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * An entry saved without chestName decodes with the name Unnamed Chest; the other three fields
     * are required.
     */
    private static final Codec<LockEntry> LOCK_ENTRY_CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            BLOCK_POS_CODEC.fieldOf("pos").forGetter(LockEntry::pos),
            UUID_CODEC.fieldOf("ownerUUID").forGetter(LockEntry::ownerUUID),
            Codec.STRING.fieldOf("ownerName").forGetter(LockEntry::ownerName),
            Codec.STRING.optionalFieldOf("chestName", "Unnamed Chest").forGetter(LockEntry::chestName)
        ).apply(instance, LockEntry::new)
    );

    private static final Codec<PermissionEntry> PERMISSION_ENTRY_CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            BLOCK_POS_CODEC.fieldOf("pos").forGetter(PermissionEntry::pos),
            UUID_CODEC.listOf().fieldOf("allowed").forGetter(PermissionEntry::allowed)
        ).apply(instance, PermissionEntry::new)
    );

    private static final Codec<LastChestEntry> LAST_CHEST_ENTRY_CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            UUID_CODEC.fieldOf("playerUUID").forGetter(LastChestEntry::playerUUID),
            BLOCK_POS_CODEC.fieldOf("pos").forGetter(LastChestEntry::pos)
        ).apply(instance, LastChestEntry::new)
    );

    /**
     * Each of the three lists is optional and decodes as empty when absent, so data lacking a
     * section still loads.
     */
    private static final Codec<BribeRiaSavedData> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            LOCK_ENTRY_CODEC.listOf().optionalFieldOf("lockedChests", List.of())
                .forGetter(BribeRiaSavedData::getLockedEntries),
            PERMISSION_ENTRY_CODEC.listOf().optionalFieldOf("permissions", List.of())
                .forGetter(BribeRiaSavedData::getPermissionEntries),
            LAST_CHEST_ENTRY_CODEC.listOf().optionalFieldOf("lastChests", List.of())
                .forGetter(BribeRiaSavedData::getLastChestEntries)
        ).apply(instance, (locks, perms, lastChests) -> new BribeRiaSavedData(locks, perms, lastChests))
    );

    /**
     * Ties DATA_ID, the no-arg constructor and CODEC together for the lookup done in get.
     */
    private static final class_10741<BribeRiaSavedData> TYPE = new class_10741(
        DATA_ID, BribeRiaSavedData::new, CODEC, class_4284.field_45077
    );

    private final Map<class_2338, ChestLockCommand.LockInfo> lockedChests = new HashMap<>();
    private final Map<class_2338, List<UUID>> permissions = new HashMap<>();
    /**
     * Holds one position per player, and a newer setLastChest call replaces the old one.
     */
    private final Map<UUID, class_2338> lastChests = new HashMap<>();

    public BribeRiaSavedData() {
    }

    /**
     * If a list repeats a key, the later entry wins because put overwrites. Permission lists are
     * copied into ArrayLists so that addPermission and removePermission can change them in place.
     */
    private BribeRiaSavedData(List<LockEntry> locks, List<PermissionEntry> perms, List<LastChestEntry> lastChestEntries) {
        for (LockEntry lock : locks) {
            this.lockedChests.put(lock.pos(),
                new ChestLockCommand.LockInfo(lock.ownerUUID(), lock.ownerName(), lock.chestName()));
        }
        for (PermissionEntry perm : perms) {
            this.permissions.put(perm.pos(), new ArrayList<>(perm.allowed()));
        }
        for (LastChestEntry entry : lastChestEntries) {
            this.lastChests.put(entry.playerUUID(), entry.pos());
        }
    }

    /**
     * Output order follows HashMap iteration, so the saved list order can differ between saves of
     * the same data.
     */
    private List<LockEntry> getLockedEntries() {
        List<LockEntry> entries = new ArrayList<>(lockedChests.size());
        for (Map.Entry<class_2338, ChestLockCommand.LockInfo> e : lockedChests.entrySet()) {
            ChestLockCommand.LockInfo info = e.getValue();
            entries.add(new LockEntry(e.getKey(), info.ownerUUID, info.ownerName, info.chestName));
        }
        return entries;
    }

    private List<PermissionEntry> getPermissionEntries() {
        List<PermissionEntry> entries = new ArrayList<>(permissions.size());
        for (Map.Entry<class_2338, List<UUID>> e : permissions.entrySet()) {
            // List.copyOf hands the codec a snapshot, so the saved list doesn't share the stored
            // mutable list.
            entries.add(new PermissionEntry(e.getKey(), List.copyOf(e.getValue())));
        }
        return entries;
    }

    private List<LastChestEntry> getLastChestEntries() {
        List<LastChestEntry> entries = new ArrayList<>(lastChests.size());
        for (Map.Entry<UUID, class_2338> e : lastChests.entrySet()) {
            entries.add(new LastChestEntry(e.getKey(), e.getValue()));
        }
        return entries;
    }

    /**
     * Returns the live map rather than a copy, so edits made through it change saved state without
     * a method_80 call.
     */
    public Map<class_2338, ChestLockCommand.LockInfo> getLockedChests() {
        return this.lockedChests;
    }

    public void lockChest(class_2338 pos, UUID ownerUUID, String ownerName, String chestName) {
        this.lockedChests.put(pos, new ChestLockCommand.LockInfo(ownerUUID, ownerName, chestName));
        this.method_80();
    }

    public void unlockChest(class_2338 pos) {
        this.lockedChests.remove(pos);
        // Dropping the permission list as well means a chest locked again later at the same
        // position starts with nobody allowed.
        this.permissions.remove(pos);
        this.method_80();
    }

    public boolean renameChest(class_2338 pos, String newName) {
        ChestLockCommand.LockInfo info = this.lockedChests.get(pos);
        // An unlocked position gets no change and no method_80 call. Owner UUID and owner name are
        // carried over, and only the chest name changes.
        if (info == null) return false;
        this.lockedChests.put(pos, new ChestLockCommand.LockInfo(info.ownerUUID, info.ownerName, newName));
        this.method_80();
        return true;
    }

    public boolean isLocked(class_2338 pos) {
        return this.lockedChests.containsKey(pos);
    }

    public ChestLockCommand.LockInfo getLockInfo(class_2338 pos) {
        return this.lockedChests.get(pos);
    }

    public void addPermission(class_2338 pos, UUID playerUUID) {
        // The same UUID can be added twice. removePermission then takes out only one copy, so
        // hasPermission stays true until removePermission is called again.
        this.permissions.computeIfAbsent(pos, key -> new ArrayList<>()).add(playerUUID);
        this.method_80();
    }

    public void removePermission(class_2338 pos, UUID playerUUID) {
        List<UUID> allowed = this.permissions.get(pos);
        if (allowed == null) return;
        allowed.remove(playerUUID);
        // Drops an emptied list so the map never keeps a position with no allowed players.
        if (allowed.isEmpty()) {
            this.permissions.remove(pos);
        }
        this.method_80();
    }

    /**
     * The argument order here is player first, the reverse of addPermission and removePermission.
     */
    public boolean hasPermission(UUID playerUUID, class_2338 pos) {
        List<UUID> allowed = this.permissions.get(pos);
        return allowed != null && allowed.contains(playerUUID);
    }

    public List<UUID> getPermissions(class_2338 pos) {
        List<UUID> allowed = this.permissions.get(pos);
        // Returns an unmodifiable copy, or an empty list for an unknown position, so callers can't
        // alter the stored list.
        return allowed == null ? List.of() : List.copyOf(allowed);
    }

    public void setLastChest(UUID playerUUID, class_2338 pos) {
        this.lastChests.put(playerUUID, pos);
        this.method_80();
    }

    public class_2338 getLastChest(UUID playerUUID) {
        return this.lastChests.get(playerUUID);
    }

    /**
     * Reports whether another chest of this owner already uses the name, compared
     * case-insensitively. excludePos skips the chest being renamed. With Loot at A, asking for
     * loot with excludePos A gives false, but with excludePos null it gives true. A null name
     * always gives false.
     */
    public boolean ownerHasChestName(UUID ownerUUID, String name, class_2338 excludePos) {
        if (name == null) return false;
        for (Map.Entry<class_2338, ChestLockCommand.LockInfo> entry : this.lockedChests.entrySet()) {
            class_2338 pos = entry.getKey();
            ChestLockCommand.LockInfo info = entry.getValue();
            if (excludePos != null && pos.equals(excludePos)) continue;
            if (info == null || info.ownerUUID == null || !info.ownerUUID.equals(ownerUUID)) continue;
            if (info.chestName != null && info.chestName.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /**
     * Finds an owner's chest by case-insensitive name, or returns null. If two chests match, the
     * one returned depends on HashMap iteration order.
     */
    public class_2338 getPosForOwnerAndName(UUID ownerUUID, String name) {
        if (name == null) return null;
        for (Map.Entry<class_2338, ChestLockCommand.LockInfo> entry : this.lockedChests.entrySet()) {
            ChestLockCommand.LockInfo info = entry.getValue();
            if (info == null || info.ownerUUID == null || !info.ownerUUID.equals(ownerUUID)) continue;
            if (info.chestName != null && info.chestName.equalsIgnoreCase(name)) return entry.getKey();
        }
        return null;
    }

    public static BribeRiaSavedData get(class_3218 level) {
        return level.method_17983().method_17924(TYPE);
    }

    /**
     * These records serve only as flat shapes for the codecs, while the maps above hold the
     * working state.
     */
    private record LockEntry(class_2338 pos, UUID ownerUUID, String ownerName, String chestName) {}
    private record PermissionEntry(class_2338 pos, List<UUID> allowed) {}
    private record LastChestEntry(UUID playerUUID, class_2338 pos) {}
}
