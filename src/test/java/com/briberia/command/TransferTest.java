/*
 * Tests item transfers between chests. /itemtake builds a selection from one chest, asking that
 * chest's owner when it is locked by someone else. /itemtransfer moves the selection into a target
 * chest, asking the target's owner the same way. Owners answer with /transfer confirm or deny, a
 * request expires after 30 seconds, and each owner can have only one request pending. A completed
 * transfer starts a 7-second cooldown on both commands. age and endCooldown rewrite the timestamps
 * in TransferRequestStore.PENDING and COOLDOWNS so the tests never wait.
 */
package com.briberia.command;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import com.briberia.StandInTest;

class TransferTest extends StandInTest {
    private static UUID id(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }

    /** Makes the owner's pending request older than 30 seconds. */
    private static void age(String owner) {
        // Pending requests are keyed by the owner being asked. The record is rebuilt with
        // createdAtMillis 30,001 ms earlier, and computeIfPresent leaves the map alone when
        // nothing is pending.
        TransferRequestStore.PENDING.computeIfPresent(id(owner), (k, r) -> new TransferRequestStore.PendingRequest(r.type(),
                r.ownerUUID(), r.requesterUUID(), r.sourcePos(), r.targetPos(), r.items(), r.createdAtMillis() - 30_001));
    }

    private static void endCooldown(String player) {
        // A stamp 7,000 ms in the past means the 7-second cooldown is over.
        TransferRequestStore.COOLDOWNS.put(id(player), System.currentTimeMillis() - 7_000);
    }

    @Test
    void itemTakeKeepsTheSelectionOrAsksTheOwnerOfTheLockedChest() {
        run("join alice", "join bob", "join carol", "alice place 0 64 0", "fill 0 64 0 oak_log 20", "alice look 0 64 0",
                "bob place 5 64 0", "bob look 5 64 0", "bob /chestlock Bank", "fill 5 64 0 diamond 9");
        // alice selects from her own unlocked chest, the one she is looking at, so no coordinates
        // are needed and the item name can be two words.
        assertHas(run("alice /itemtake oak log 12"), "[alice] Selected 12 x oak log from chest at 0, 64, 0.");
        // carol names bob's locked Bank by coordinates, so bob gets a request. Her transfer then
        // waits because the request has not been approved yet.
        List<String> asked = run("carol /itemtake 5 64 0 diamond 4", "carol /itemtransfer 0 64 0");
        assertHas(asked, "[bob] Selection request from carol: 4 x diamond from your chest at 5, 64, 0.");
        assertHas(asked, "[carol] Selection request sent. Waiting for approval.");
        assertHas(asked, "[carol] Waiting for source chest owner approval.");
    }

    @Test
    void itemTransferMovesTheSelectionTellsTheOwnerAndStartsTheCooldown() {
        // alice owns both chests, so neither step needs approval. The source holds 5 stone named
        // Lucky Rock, and Store already holds 3 plain stone.
        run("join alice", "alice place 0 64 0", "alice place 3 64 0", "alice look 3 64 0", "alice /chestlock Store",
                "fill 3 64 0 stone 3", "fill 0 64 0 stone 5 Lucky Rock", "alice /itemtake 0 64 0 stone 5");
        // Without coordinates, the target is Store, the chest alice is looking at.
        List<String> moved = run("alice /itemtransfer", "show 0 64 0", "show 3 64 0", "alice /itemtake 0 64 0", "alice /itemtransfer");
        assertHas(moved, "[alice] Transferred items from unnamed chest at 0, 64, 0 to Store (alice) at 3, 64, 0:");
        assertHas(moved, "[alice] 5 x stone");
        assertHas(moved, "[alice] Transfer: unnamed chest at 0, 64, 0 -> Store (alice) at 3, 64, 0");
        assertHas(moved, "* 0, 64, 0: chest, empty");
        assertHas(moved, "*   slot 0: 3 x stone");
        // The named stack goes into its own slot instead of joining the plain stone.
        assertHas(moved, "*   slot 1: 5 x stone named Lucky Rock");
        // Right after the transfer, both commands are blocked for the full 7 seconds.
        assertHas(moved, "[alice] Item selection cooldown: 7s remaining.");
        assertHas(moved, "[alice] Transfer cooldown: 7s remaining.");
    }

    @Test
    void ownersConfirmOrDenySelectionAndTransferRequests() {
        run("join alice", "join bob", "join carol", "bob place 0 64 0", "bob look 0 64 0", "bob /chestlock Bank",
                "fill 0 64 0 diamond 10", "carol place 5 64 0", "carol look 5 64 0", "carol /chestlock Vault",
                "alice /itemtake 0 64 0 diamond 4");
        // bob's approval lets alice go on. Her transfer into carol's locked Vault then asks carol,
        // who denies it.
        List<String> lines = run("bob /transfer confirm", "alice /itemtransfer 5 64 0", "carol /transfer deny");
        assertHas(lines, "[bob] Selection approved.");
        assertHas(lines, "[alice] Source owner approved. You can transfer now.");
        assertHas(lines, "[carol] Transfer request from alice: 4 x diamond into your chest at 5, 64, 0.");
        assertHas(lines, "[alice] Transfer denied by destination owner.");
        // The response word before confirm is accepted as well. Afterwards the source keeps 10 − 4
        // = 6 diamonds and the target has 4.
        lines = run("alice /itemtransfer 5 64 0", "carol /transfer response confirm", "show 0 64 0", "show 5 64 0");
        assertHas(lines, "[alice] Transfer approved by destination owner.");
        // bob, the source chest's owner, is also told about the transfer.
        assertHas(lines, "[bob] Transfer: Bank (bob) at 0, 64, 0 -> Vault (carol) at 5, 64, 0");
        assertHas(lines, "*   slot 0: 6 x diamond");
        assertHas(lines, "*   slot 0: 4 x diamond");
    }

    @Test
    void requestsExpireAfter30SecondsOnePendingPerOwnerAndTheCooldownEndsAfter7() {
        run("join alice", "join bob", "join carol", "bob place 0 64 0", "bob look 0 64 0", "bob /chestlock Bank",
                "fill 0 64 0 diamond 10", "alice /itemtake 0 64 0 diamond 2");
        // alice's selection already left a request waiting on bob, so carol is refused.
        assertHas(run("carol /itemtake 0 64 0 diamond 1"), "[carol] That chest owner already has a pending request.");
        age("bob");
        // Once aged, the first confirm reports the expiry to both players and drops the request,
        // so the second confirm finds none and alice can ask again.
        List<String> lines = run("bob /transfer confirm", "bob /transfer confirm", "alice /itemtake 0 64 0 diamond 3");
        assertHas(lines, "[bob] Transfer request expired.");
        assertHas(lines, "[alice] Transfer request expired.");
        assertHas(lines, "[bob] No pending transfer request.");
        assertHas(lines, "[bob] Selection request from alice: 3 x diamond");
        age("bob");
        // Aging alice's new request is enough to let carol's through: an expired request no longer
        // counts.
        assertHas(run("carol /itemtake 0 64 0 diamond 1"), "[carol] Selection request sent.");

        TransferRequestStore.COOLDOWNS.put(id("alice"), System.currentTimeMillis() - 6_000);
        // The stamp is 6 s old, so 7 − 6 = 1 s of cooldown remains.
        assertHas(run("alice /itemtransfer 1 2 3"), "[alice] Transfer cooldown: 1s remaining.");
        endCooldown("alice");
        // With the cooldown over, the transfer is held up only by the approval bob has not given.
        assertHas(run("alice /itemtransfer 1 2 3"), "[alice] Waiting for source chest owner approval.");
    }

    @Test
    void itemTextTakesCommasAmountsAllOrMaxNamespacesAndNamesWithoutUnderscores() {
        run("join alice", "alice place 0 64 0", "alice place 5 64 0", "alice look 0 64 0", "fill 0 64 0 oak_log 20",
                "fill 0 64 0 stone 10", "fill 0 64 0 ender_pearl 7", "fill 0 64 0 dirt 5");
        // The two stone entries add up to 11, which is more than the 10 available, so the total
        // per item is what gets checked.
        List<String> refused = run("alice /itemtake stone 6, stone 5", "alice /itemtake stone 0", "alice /itemtake mud brick 2",
                "alice /itemtake sand");
        assertHas(refused, "[alice] Not enough items in the source chest. Available: 10 for stone");
        assertHas(refused, "[alice] Amount must be at least 1.");
        assertHas(refused, "[alice] Unknown item: mud brick");
        assertHas(refused, "[alice] No sand found in the source chest.");
        // Each entry is handled on its own. oaklog matches oak_log, the minecraft: prefix is
        // allowed, the empty entry between ,, is skipped, and max and all take everything. Stone
        // is 4 + 2 = 6, so the total is 12 + 6 + 7 + 5 = 30.
        List<String> lines = run("alice /itemtake oaklog 12, minecraft:stone 4,, Ender Pearl max, stone 2,dirt all",
                "alice /itemtransfer 5 64 0");
        assertHas(lines, "[alice] Selected 30 items from chest at 0, 64, 0.");
        assertHas(lines, "[alice] 12 x oak log");
        assertHas(lines, "[alice] 6 x stone");
        assertHas(lines, "[alice] 7 x ender pearl");
        assertHas(lines, "[alice] 5 x dirt");
    }

    @Test
    void aSelectionComesFromOneChestAtATimeAndMerges() {
        // 0 64 1 and 0 64 0 join into one double chest, while 5 64 0 stands alone.
        run("join alice", "alice place 0 64 1", "fill 0 64 1 stone 5", "alice place 0 64 0", "fill 0 64 0 dirt 3",
                "alice place 5 64 0", "fill 5 64 0 sand 2");
        List<String> lines = run("alice /itemtake 0 64 1 stone 2", "alice /itemtake 0 64 0 stone 3",
                "alice /itemtake 5 64 0 sand 1", "alice /itemtake 0 64 1 all");
        // The picks from both halves merge into 2 + 3 = 5 stone, reported at 0, 64, 0.
        assertHas(lines, "[alice] Selected 5 x stone from chest at 0, 64, 0.");
        assertHas(lines, "[alice] You already selected items from another chest.");
        // all on 0 64 1 adds the 3 dirt from the other half, so 5 + 3 = 8.
        assertHas(lines, "[alice] Selected 8 items from chest at 0, 64, 0.");
        run("alice /itemtransfer 5 64 0");
        endCooldown("alice");
        // After a completed transfer and the end of the cooldown, a different chest can be chosen
        // again.
        assertHas(run("alice /itemtake 5 64 0 stone 1"), "[alice] Selected 1 x stone from chest at 5, 64, 0.");
    }

    @Test
    void aTransferIsLimitedByTheTargetsRoom() {
        // The target holds 25 swords, one per slot, and 60 stone, so it takes only 4 more stone
        // plus one stack of 64, which is 68. alice selects 80 stone, then takes 5 out by hand,
        // leaving 75.
        run("join alice", "alice place 0 64 0", "alice place 5 64 0", "fill 0 64 0 stone 80", "fill 5 64 0 diamond_sword 25",
                "fill 5 64 0 stone 60", "alice /itemtake 0 64 0 stone 80", "alice look 0 64 0", "alice open",
                "alice take stone 5", "alice close");
        List<String> lines = run("alice /itemtransfer 5 64 0", "show 0 64 0", "show 5 64 0");
        // 68 stone move across, and 75 − 68 = 7 stay in the source. The two warnings report the
        // full target and the 5 items that went missing after selection.
        assertHas(lines, "[alice] 68 x stone");
        assertHas(lines, "[alice] Target chest is full. Remaining items stayed in source.");
        assertHas(lines, "[alice] Some items were missing in the source chest.");
        assertHas(lines, "*   slot 0: 7 x stone");
        assertHas(lines, "*   slot 26: 64 x stone");
        endCooldown("alice");
        // alice is still looking at the source, and with the target full a new transfer moves
        // nothing.
        assertHas(run("alice /itemtake stone", "alice /itemtransfer 5 64 0"), "[alice] Target chest is full. No items were transferred.");
    }
}
