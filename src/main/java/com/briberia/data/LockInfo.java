/*
 * Holds the owner UUID, owner name and chest name of one lock, and is never changed after
 * construction, so a rename builds a new instance.
 */
package com.briberia.data;

import java.util.UUID;

public final class LockInfo {
    private final UUID ownerUUID;
    private final String ownerName;
    private final String chestName;

    public LockInfo(UUID ownerUUID, String ownerName, String chestName) {
        this.ownerUUID = ownerUUID;
        this.ownerName = ownerName;
        // A null name given here becomes "Unnamed Chest".
        this.chestName = chestName != null ? chestName : "Unnamed Chest";
    }

    public UUID getOwnerUUID() { return ownerUUID; }
    public String getOwnerName() { return ownerName; }
    public String getChestName() { return chestName; }
}
