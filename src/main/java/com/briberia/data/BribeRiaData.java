/*
 * Stores locked chests, per-chest access lists and each player's last chest, all keyed by the
 * string form of a LocationKey, and saves them to briberia_data.json. Each mutating method writes
 * the whole file as soon as it changes a map, and load replaces the in-memory maps only once the
 * file has parsed. Lookups turn stored keys back into LocationKey with parseLocationKey, which
 * expects "world:x,y,z"; keys in any other shape are left out of results.
 */
package com.briberia.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BribeRiaData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File dataFile;

    /**
     * Keys are LocationKey.toString() values, and lockedChests and permissions share them, which
     * is how unlockChest clears both with one key.
     */
    private final Map<String, LockInfo> lockedChests = new ConcurrentHashMap<>();
    private final Map<String, List<UUID>> permissions = new ConcurrentHashMap<>();
    private final Map<UUID, String> lastChests = new ConcurrentHashMap<>(); // player → location key

    private static class StorageModel {
        Map<String, LockInfo> lockedChests = new HashMap<>();
        Map<String, List<UUID>> permissions = new HashMap<>();
        Map<String, String> lastChests = new HashMap<>(); // player -> location key
    }

    public BribeRiaData(File dataFolder) {
        if (!dataFolder.exists()) dataFolder.mkdirs();
        this.dataFile = new File(dataFolder, "briberia_data.json");
        load();
    }

    public synchronized void load() {
        if (!dataFile.exists()) return;
        try (FileReader reader = new FileReader(dataFile)) {
            StorageModel model = GSON.fromJson(reader, StorageModel.class);
            // An empty file returns here before the clears, leaving the current maps untouched.
            if (model == null) return;

            lockedChests.clear();
            permissions.clear();
            lastChests.clear();

            if (model.lockedChests != null) lockedChests.putAll(model.lockedChests);
            if (model.permissions != null)  permissions.putAll(model.permissions);
            if (model.lastChests != null) {
                for (var e : model.lastChests.entrySet()) {
                    try {
                        // UUID keys are rebuilt from their saved strings; a malformed key drops
                        // only that entry.
                        lastChests.put(UUID.fromString(e.getKey()), e.getValue());
                    } catch (IllegalArgumentException ignored) {}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file is kept aside, so the next save does not write over what it held.
            dataFile.renameTo(new File(dataFile.getPath() + ".broken"));
        }
    }

    public synchronized void save() {
        StorageModel model = new StorageModel();
        model.lockedChests.putAll(lockedChests);
        model.permissions.putAll(permissions);

        // Save lastChests: UUID -> key
        for (var e : lastChests.entrySet()) {
            model.lastChests.put(e.getKey().toString(), e.getValue());
        }

        try (FileWriter writer = new FileWriter(dataFile)) {
            GSON.toJson(model, writer);
        } catch (IOException e) { e.printStackTrace(); }
    }

    // ===== Locked chests =====

    public Map<LocationKey, LockInfo> getLockedChests() {
        Map<LocationKey, LockInfo> map = new HashMap<>();
        for (var e : lockedChests.entrySet()) {
            // Entries whose keys do not parse are left out, and the result is a new HashMap, so
            // changing it does not touch the store.
            LocationKey key = parseLocationKey(e.getKey());
            if (key != null) map.put(key, e.getValue());
        }
        return map;
    }

    public void lockChest(LocationKey pos, UUID ownerUUID, String ownerName, String chestName) {
        String key = pos.toString();
        // Locking a position that is already locked replaces its LockInfo but keeps its access
        // list.
        lockedChests.put(key, new LockInfo(ownerUUID, ownerName, chestName));
        save();
    }

    public void unlockChest(LocationKey pos) {
        String key = pos.toString();
        lockedChests.remove(key);
        // The access list goes with the lock, so locking the same spot again starts with no extra
        // players.
        permissions.remove(key);
        save();
    }

    public boolean renameChest(LocationKey pos, String newName) {
        String key = pos.toString();
        LockInfo info = lockedChests.get(key);
        if (info == null) return false;
        // LockInfo cannot be changed, so the rename builds a new one with the same owner UUID and
        // name.
        lockedChests.put(key, new LockInfo(info.getOwnerUUID(), info.getOwnerName(), newName));
        save();
        return true;
    }

    public boolean isLocked(LocationKey pos) {
        return lockedChests.containsKey(pos.toString());
    }

    public LockInfo getLockInfo(LocationKey pos) {
        return lockedChests.get(pos.toString());
    }

    // ===== Permissions =====

    public void addPermission(LocationKey pos, UUID playerUUID) {
        String key = pos.toString();
        // There is no duplicate check, so adding the same UUID twice stores it twice.
        permissions.computeIfAbsent(key, k -> new ArrayList<>()).add(playerUUID);
        save();
    }

    public void removePermission(LocationKey pos, UUID playerUUID) {
        String key = pos.toString();
        List<UUID> allowed = permissions.get(key);
        // With no list there is nothing to remove, so nothing is saved.
        if (allowed == null) return;
        // Every copy is removed, so a UUID added twice loses access after a single removal.
        allowed.removeIf(playerUUID::equals);
        // An emptied list is dropped so the map keeps no empty entries.
        if (allowed.isEmpty()) permissions.remove(key);
        save();
    }

    public boolean hasPermission(UUID playerUUID, LocationKey pos) {
        List<UUID> allowed = permissions.get(pos.toString());
        return allowed != null && allowed.contains(playerUUID);
    }

    public List<UUID> getPermissions(LocationKey pos) {
        List<UUID> allowed = permissions.get(pos.toString());
        return allowed == null ? List.of() : List.copyOf(allowed);
    }

    // ===== Last chest tracking =====

    public void setLastChest(UUID playerUUID, LocationKey pos) {
        // Only one position is kept per player; a new call replaces the previous one.
        lastChests.put(playerUUID, pos.toString());
        save();
    }

    public LocationKey getLastChest(UUID playerUUID) {
        String keyStr = lastChests.get(playerUUID);
        // Gives null both when nothing was recorded and when the stored key does not parse.
        return keyStr != null ? parseLocationKey(keyStr) : null;
    }

    // ===== Name lookup =====

    /**
     * Checks whether the given owner already has another locked chest
     * with the same name, optionally excluding one specific position.
     */
    public boolean ownerHasChestName(UUID ownerUUID, String chestName, LocationKey excludePos) {
        if (chestName == null) return false;

        // Names compare case-insensitively, so "Loot" matches "loot". A chest whose key does not
        // parse can never equal excludePos, so it is always checked.
        for (var entry : lockedChests.entrySet()) {
            LocationKey pos = parseLocationKey(entry.getKey());
            LockInfo info = entry.getValue();

            // Skip the excluded position
            if (excludePos != null && pos != null && pos.equals(excludePos)) {
                continue;
            }

            if (info == null || info.getOwnerUUID() == null) continue;
            if (!info.getOwnerUUID().equals(ownerUUID)) continue;

            String existingName = info.getChestName();
            if (existingName == null) continue;

            if (existingName.equalsIgnoreCase(chestName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find the chest position for a given owner + chest name (case-insensitive).
     */
    public LocationKey getPosForOwnerAndName(UUID ownerUUID, String chestName) {
        if (chestName == null) return null;

        // The scan stops at the first match; if two of the owner's chests share a name, which one
        // comes back depends on map iteration order, and a match whose key does not parse yields
        // null.
        for (var entry : lockedChests.entrySet()) {
            LockInfo info = entry.getValue();
            if (info == null || info.getOwnerUUID() == null) continue;

            if (!info.getOwnerUUID().equals(ownerUUID)) continue;
            if (info.getChestName() == null) continue;

            if (info.getChestName().equalsIgnoreCase(chestName)) {
                return parseLocationKey(entry.getKey());
            }
        }
        return null;
    }

    // ===== Utils =====

    private LocationKey parseLocationKey(String str) {
        try {
            // Splits at the first colon: "world:10,64,-5" gives world "world" and coordinates 10,
            // 64 and -5. A missing colon, a count other than three, or a non-number gives null
            // instead of an exception.
            int colonIndex = str.indexOf(':');
            if (colonIndex == -1) return null;
            String world = str.substring(0, colonIndex);
            String[] coords = str.substring(colonIndex + 1).split(",");
            if (coords.length != 3) return null;
            return new LocationKey(world, Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]));
        } catch (Exception e) {
            return null;
        }
    }
}
