/*
 * Keeps a per-player activity log in memory and mirrors it to briberia_activity.json in the given
 * folder. The constructor loads the file, each addEntry rewrites the whole file through save, and
 * each player's list is capped at the newest 100 messages.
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

public class BribeRiaActivityData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File dataFile;
    private final Map<UUID, List<String>> activity = new ConcurrentHashMap<>();
    private static final int MAX_ENTRIES = 100;

    /**
     * The JSON holds one object, "activity", mapping UUID strings to message lists, since JSON
     * object keys are strings.
     */
    private static class StorageModel {
        Map<String, List<String>> activity = new HashMap<>();
    }

    public BribeRiaActivityData(File dataFolder) {
        if (!dataFolder.exists()) dataFolder.mkdirs();
        this.dataFile = new File(dataFolder, "briberia_activity.json");
        load();
    }

    public synchronized void load() {
        if (!dataFile.exists()) return;
        try (FileReader reader = new FileReader(dataFile)) {
            StorageModel model = GSON.fromJson(reader, StorageModel.class);
            // An empty file returns here before the clear, so entries already in memory are kept.
            if (model == null || model.activity == null) return;

            activity.clear();
            for (Map.Entry<String, List<String>> e : model.activity.entrySet()) {
                try {
                    // Keys that are not valid UUIDs are skipped one at a time instead of failing
                    // the whole load.
                    activity.put(UUID.fromString(e.getKey()), new ArrayList<>(e.getValue()));
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file is kept aside, so the next save does not write over what it held.
            dataFile.renameTo(new File(dataFile.getPath() + ".broken"));
        }
    }

    public synchronized void save() {
        StorageModel model = new StorageModel();
        for (Map.Entry<UUID, List<String>> e : activity.entrySet()) {
            model.activity.put(e.getKey().toString(), e.getValue());
        }
        try (FileWriter writer = new FileWriter(dataFile)) {
            GSON.toJson(model, writer);
        } catch (IOException e) { e.printStackTrace(); }
    }

    public void addEntry(UUID playerUUID, String message) {
        List<String> entries = activity.computeIfAbsent(playerUUID, k -> new ArrayList<>());
        entries.add(message);
        // When the 101st message is added the oldest, at index 0, is dropped, so the list holds
        // the newest 100 in arrival order.
        if (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }
        save();
    }

    public List<String> getEntries(UUID playerUUID) {
        List<String> entries = activity.get(playerUUID);
        // The caller gets an unmodifiable copy, empty for an unknown player, so it cannot change
        // the stored log.
        return entries == null ? List.of() : List.copyOf(entries);
    }
}
