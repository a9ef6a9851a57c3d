/*
 * Tests the chest-pairing rules in ChestUtils, ChestLockCommand.canOpen and the lock and
 * permission records in BribeRiaData by calling them directly. Console lines first build the
 * blocks these methods read. Positions are LocationKeys in the world named world. The BribeRiaData
 * tests use random UUIDs and never place a block, so they depend only on the stored records.
 */
package com.briberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.briberia.command.ChestLockCommand;
import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;
import com.briberia.util.ChestUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ChestRulesTest extends StandInTest {
    private static LocationKey at(int x, int y, int z) {
        return new LocationKey("world", x, y, z);
    }

    private static Player player(String name) {
        // The result of getOfflinePlayer is cast to Player, and the tests call this only for names
        // that have already joined.
        return (Player) Bukkit.getOfflinePlayer(name);
    }

    @Test
    void chestUtilsPairsTheHalvesOfADoubleChest() {
        // There are two double chests, one lying along x and one along z at negative coordinates,
        // a single chest at 9 64 9, and a stone block at 20 64 20.
        run("join alice", "alice place 0 64 0", "alice place 1 64 0", "alice place -3 64 -5", "alice place -3 64 -4",
                "alice place 9 64 9", "alice place 20 64 20 stone");
        for (LocationKey[] halves : new LocationKey[][] {{at(0, 64, 0), at(1, 64, 0)}, {at(-3, 64, -5), at(-3, 64, -4)}}) {
            LocationKey a = halves[0], b = halves[1];
            assertEquals(b, ChestUtils.getOtherChestPos(a));
            assertEquals(a, ChestUtils.getOtherChestPos(b));
            // The reported position is the same from either half, and it is always one of the two
            // halves.
            assertEquals(ChestUtils.getCanonicalPos(a), ChestUtils.getCanonicalPos(b));
            assertTrue(List.of(a, b).contains(ChestUtils.getCanonicalPos(a)));
            // The list starts with the half that was passed in, followed by its partner.
            assertEquals(List.of(b, a), ChestUtils.getChestPositions(b));
        }
        // A single chest and a non-chest block both have no partner, report themselves, and give a
        // list of one.
        for (LocationKey single : List.of(at(9, 64, 9), at(20, 64, 20))) {
            assertNull(ChestUtils.getOtherChestPos(single));
            assertEquals(single, ChestUtils.getCanonicalPos(single));
            assertEquals(List.of(single), ChestUtils.getChestPositions(single));
        }
        run("alice look 1 64 0", "alice break");
        // Once the partner is broken, 0 64 0 counts as a single chest again.
        assertNull(ChestUtils.getOtherChestPos(at(0, 64, 0)));
    }

    @Test
    void canOpenLetsTheOwnerAndPlayersPermittedOnEitherHalf() {
        run("join alice", "join bob", "join carol", "alice place 0 64 0");
        // Anyone may open a chest that has no lock.
        assertTrue(ChestLockCommand.canOpen(player("carol"), at(0, 64, 0)));
        // Locking Join on the attached half is refused, because the double chest already carries
        // Loot.
        run("alice look 0 64 0", "alice /chestlock Loot", "alice /chestpermission give bob Loot",
                "alice place 1 64 0", "alice look 1 64 0", "alice /chestlock Join");
        // bob was granted permission only on Loot, yet canOpen lets him in through both halves,
        // while carol is shut out of both.
        for (LocationKey half : List.of(at(0, 64, 0), at(1, 64, 0))) {
            assertTrue(ChestLockCommand.canOpen(player("alice"), half));
            assertTrue(ChestLockCommand.canOpen(player("bob"), half));
            assertFalse(ChestLockCommand.canOpen(player("carol"), half));
        }
    }

    @Test
    void dataFindsNamesPerOwnerIgnoringCase() {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        UUID alice = UUID.randomUUID(), bob = UUID.randomUUID();
        data.lockChest(at(0, 64, 0), alice, "alice", "Loot");
        data.lockChest(at(5, 64, 5), bob, "bob", "loot");
        assertTrue(data.ownerHasChestName(alice, "LOOT", null));
        // Passing the chest's own position as the excluded one means its own name does not count
        // as a clash.
        assertFalse(data.ownerHasChestName(alice, "loot", at(0, 64, 0)));
        assertFalse(data.ownerHasChestName(UUID.randomUUID(), "Loot", null));
        assertEquals(at(0, 64, 0), data.getPosForOwnerAndName(alice, "lOOt"));
        assertEquals(at(5, 64, 5), data.getPosForOwnerAndName(bob, "LOOT"));
        // Names must match in full; a prefix such as Loo finds nothing.
        assertNull(data.getPosForOwnerAndName(alice, "Loo"));
    }

    @Test
    void permissionListGrantsPerPositionUntilRemovedOrUnlocked() {
        BribeRiaData data = BribeRiaPlugin.getInstance().getData();
        UUID bob = UUID.randomUUID(), carol = UUID.randomUUID();
        data.lockChest(at(0, 64, 0), UUID.randomUUID(), "alice", "Loot");
        data.addPermission(at(0, 64, 0), bob);
        // bob is added twice, and one removal still leaves him without permission.
        data.addPermission(at(0, 64, 0), bob);
        data.removePermission(at(0, 64, 0), bob);
        assertFalse(data.hasPermission(bob, at(0, 64, 0)));
        data.addPermission(at(0, 64, 0), carol);
        assertTrue(data.hasPermission(carol, at(0, 64, 0)));
        // No blocks exist here, so 1 64 0 is not paired with 0 64 0, and the permission applies
        // only to the position where it was given.
        assertFalse(data.hasPermission(carol, at(1, 64, 0)));
        data.unlockChest(at(0, 64, 0));
        // Unlocking drops the permission list, and afterwards an empty list comes back rather than
        // null.
        assertEquals(List.of(), data.getPermissions(at(0, 64, 0)));
    }
}
