/*
 * Runs each chest command through console lines sent to the server that StandInTest starts, and
 * checks the replies the players get. Where a reply can't show the stored state, it reads the lock
 * records straight from the plugin's BribeRiaData. Most tests begin with pair, which builds a
 * double chest at 0 64 0 and 1 64 0 locked by alice. That lets checks on both halves, on ownership
 * and on the single reported position share one setup. Every test runs in a new folder on a new
 * server, so locks, names and activity never carry over from one test to the next.
 */
package com.briberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.briberia.data.BribeRiaData;
import com.briberia.data.LocationKey;

import org.junit.jupiter.api.Test;

class ChestCommandsTest extends StandInTest {
    /** alice and bob join; alice locks the double chest at 0 64 0 and 1 64 0 under that name. */
    private List<String> pair(String name) {
        // The look step is needed because /chestlock acts on the block alice is looking at. The
        // returned list also holds the output of both joins, so callers can assert on anything
        // printed during setup.
        return run("join alice", "join bob", "alice place 0 64 0", "alice place 1 64 0", "alice look 0 64 0",
                "alice /chestlock " + name);
    }

    /**
     * Reaches the stored lock data through the plugin's static instance, so it only works while a
     * server started by StandInTest is running.
     */
    private static BribeRiaData data() {
        return BribeRiaPlugin.getInstance().getData();
    }

    /**
     * Counts lines that contain the text as a substring, so a test can prove a double chest shows
     * up exactly once rather than once per half.
     */
    private static long count(List<String> lines, String text) {
        return lines.stream().filter(l -> l.contains(text)).count();
    }

    @Test
    void chestlockLocksBothHalvesAndRefusesWhatItMust() {
        assertHas(pair("Loot"), "Chest locked successfully as Loot!");
        assertTrue(data().isLocked(new LocationKey("world", 0, 64, 0)) && data().isLocked(new LocationKey("world", 1, 64, 0)));
        // bob targets the other half, 1 64 0, and is still refused with the chest's name and
        // owner, so the lock is found from either half.
        assertHas(run("bob look 1 64 0", "bob /chestlock Mine"), "Chest Loot is locked by alice.");
        // The trailing word stone places a plain block at 9 64 9 instead of a chest, which gives a
        // non-chest target to look at.
        run("alice place 5 64 5", "alice place 9 64 9 stone");
        // The name clash check ignores case: LOOT collides with the existing Loot even though this
        // is a different chest.
        assertHas(run("alice look 5 64 5", "alice /chestlock LOOT"), "You already have a chest named LOOT.");
        // The fourth number moves alice's viewpoint back; at 6 the chest gets the same refusal as
        // the stone block, while at 5 the chest can be locked.
        assertHas(run("alice look 5 64 5 6", "alice /chestlock Far"), "You must be looking at a chest to lock it.");
        assertHas(run("alice look 9 64 9", "alice /chestlock Rock"), "You must be looking at a chest to lock it.");
        assertHas(run("alice look 5 64 5 5", "alice /chestlock Box"), "Chest locked successfully as Box!");
        // Placing 5 64 6 joins it to the locked Box, and the new half already counts as alice's
        // lock. The name Other is refused, and the data still reports Box for that half.
        assertHas(run("alice place 5 64 6", "alice look 5 64 6", "alice /chestlock Other"), "This chest is already locked by you.");
        assertEquals("Box", data().getLockInfo(new LocationKey("world", 5, 64, 6)).getChestName());
    }

    @Test
    void chestunlockByLookOrNameOwnerOnlyAndDropsAGoneChest() throws Exception {
        pair("Loot");
        assertHas(run("bob look 0 64 0", "bob /chestunlock"), "You are not the owner of this chest.");
        // Unlocking works through the half that pair did not look at.
        assertHas(run("alice look 1 64 0", "alice /chestunlock"), "Chest unlocked.");
        // alice is still looking at the now unlocked double chest, so it is locked again under a
        // two-word name and unlocked by that name in different case.
        assertHas(run("alice /chestlock Big Box", "alice /chestunlock big box"), "Chest unlocked.");
        assertHas(run("alice place 7 64 7", "alice look 7 64 7", "alice /chestlock Gone"), "Chest locked successfully");
        // Deleting the saved world file before restarting brings the server back without the chest
        // at 7 64 7, while the plugin's lock on it stays. startServer is called directly because
        // the server is already stopped.
        server.stop();
        assertTrue(new File(folder, "standin-worlds.json").delete());
        startServer();
        // Players are not kept across the restart, so alice has to join again before she can run a
        // command.
        assertHas(run("join alice", "alice /chestunlock Gone"), "That chest no longer exists.");
        // The first unlock dropped the lock that pointed at the missing chest, so a second try
        // finds no chest named Gone.
        assertHas(run("alice /chestunlock Gone"), "No chest named Gone found for you.");
    }

    @Test
    void chestpermissionLetsAPlayerOpenUntilRemoved() {
        pair("Loot");
        assertHas(run("bob look 1 64 0", "bob open"), "Chest Loot is locked by alice.");
        assertHas(run("alice /chestpermission give bob Loot", "bob open"), "bob opened the chest at 1, 64, 0");
        // bob closes the chest first so that his next open is checked again after the removal.
        assertHas(run("bob close", "alice /chestpermission remove bob Loot", "bob open"), "Chest Loot is locked by alice.");
        // zed never joined, and the grant still reports success.
        assertHas(run("alice /chestpermission give zed Loot"), "Granted chest access to zed");
    }

    @Test
    void chestsearchFindsOwnChestsOnceAtTheCanonicalPosition() {
        pair("Tool Box");
        run("alice place 5 64 5", "alice look 5 64 5", "alice /chestlock Loot",
                "bob place 9 64 9", "bob look 9 64 9", "bob /chestlock Bob Box");
        List<String> found = run("alice /chestsearch BOX");
        // The search matches BOX inside Tool Box regardless of case. The double chest is reported
        // once, at 0 64 0 rather than at 1 64 0, and bob's Bob Box is left out because it is not
        // alice's.
        assertEquals(1, count(found, "- Tool Box @ 0, 64, 0"));
        assertHasNot(found, "Loot");
        assertHasNot(found, "Bob Box");
    }

    @Test
    void chestlistsListsEachOwnDoubleChestOnce() {
        pair("Loot");
        // Spare is placed at 5 64 6 first and locked while alice looks at 5 64 6, yet the list
        // shows it at 5 64 5. The listed position does not depend on which half was placed first
        // or looked at.
        run("alice place 5 64 6", "alice place 5 64 5", "alice look 5 64 6", "alice /chestlock Spare",
                "bob place 9 64 9", "bob look 9 64 9", "bob /chestlock Mine");
        List<String> list = run("alice /chestlists");
        assertEquals(1, count(list, "- Loot @ 0, 64, 0"));
        assertEquals(1, count(list, "- Spare @ 5, 64, 5"));
        assertHasNot(list, "Mine");
    }

    @Test
    void chestitemsShowsBothHalvesOrCompletelyEmpty() {
        // Diamonds go into 1 64 0 before 0 64 0 exists, and stone into 0 64 0. The chest placed at
        // 5 64 5 is never filled.
        run("join alice", "join bob", "alice place 1 64 0", "fill 1 64 0 diamond 2", "alice place 0 64 0", "fill 0 64 0 stone 3",
                "alice look 0 64 0", "alice /chestlock Loot", "alice place 5 64 5");
        // With a name argument no look is needed, and the lowercase loot finds Loot. The listing
        // covers the contents of both halves.
        List<String> items = run("alice /chestitems loot");
        assertHas(items, "- 3 × stone");
        assertHas(items, "- 2 × diamond");
        List<String> denied = run("bob look 1 64 0", "bob /chestitems");
        assertHas(denied, "[bob] This chest is locked. Only its owner and trusted players can see its contents.");
        // The × mark appears only on item lines, so its absence proves bob saw no contents at all.
        assertHasNot(denied, "×");
        assertHas(run("alice look 5 64 5", "alice /chestitems"), "The chest at 5, 64, 5 is completely empty.");
    }

    @Test
    void chestdetailsGivesNameStatusOwnerAndCoordinates() {
        pair("Loot");
        // Details are given to bob even though he neither owns the chest nor has permission on it.
        List<String> details = run("bob look 0 64 0", "bob /chestdetails");
        assertHas(details, "Chest name: Loot");
        assertHas(details, "Chest status: Locked");
        assertHas(details, "Chest owner: alice");
        // Both halves are listed, joined by &, with 0, 64, 0 first.
        assertHas(details, "Chest coordinates: 0, 64, 0 & 1, 64, 0");
        assertHas(run("alice place 5 64 5", "alice look 5 64 5", "alice /chestlock Box", "alice /chestdetails box"),
                "Chest coordinates: 5, 64, 5");
    }

    @Test
    void chestrenameSplitsWhereTheLongestOldNameMatches() {
        // alice now has chests named Big Box and Big, so the words of a rename command can be
        // split in more than one way.
        pair("Big Box");
        run("alice place 5 64 5", "alice look 5 64 5", "alice /chestlock Big");
        // Read as old name Big, the new name would be Box big box. The longer matching old name,
        // Big Box, wins, so the new name is big box.
        assertHas(run("alice /chestrename Big Box big box"), "Chest renamed to big box.");
        // Big Small is not a chest name, so the old name falls back to Big and the rest, Small
        // Crate, becomes the new name.
        assertHas(run("alice /chestrename Big Small Crate"), "Chest renamed to Small Crate.");
        List<String> list = run("alice /chestlists");
        assertHas(list, "- big box @ 0, 64, 0");
        assertHas(list, "- Small Crate @ 5, 64, 5");
    }

    @Test
    void chesttrustlistNamesThePlayersOfBothHalves() {
        // The /chestlock Loot2 targets 1 64 0 after it has joined the locked Loot, which the lock
        // test shows is refused. So both grants go to Loot: bob is added while the chest is
        // single, carol after the second half is attached.
        run("join alice", "join bob", "join carol", "alice place 0 64 0", "alice look 0 64 0", "alice /chestlock Loot",
                "alice /chestpermission give bob Loot", "alice place 1 64 0", "alice look 1 64 0", "alice /chestlock Loot2",
                "alice /chestpermission give carol Loot");
        List<String> trusted = run("alice /chesttrustlist Loot");
        // Each trusted player shows up exactly once across the two halves.
        assertEquals(1, count(trusted, "- bob"));
        assertEquals(1, count(trusted, "- carol"));
    }

    @Test
    void chestactivityShowsTheLast20Entries() {
        run("join alice", "alice /chestsearch first");
        // Entries: one /chestsearch, then 21 /lastchestplaced, then the /chestactivity itself,
        // which makes 23. The 20 shown are the newest, so the first entry is the one dropped.
        for (int i = 0; i < 21; i++) run("alice /lastchestplaced");
        List<String> shown = run("alice /chestactivity");
        assertEquals(20, count(shown, "[alice] - Command: /"));
        assertHasNot(shown, "/chestsearch first");
        assertHas(shown, "Showing last 20 of 23 entries.");
    }

    @Test
    void lastchestplacedGivesTheLastChestLockedOrRightClicked() {
        assertHas(run("join alice", "alice /lastchestplaced"), "No last chest found yet.");
        // Placing 0 64 0 and then 5 64 5 is followed by locking 5 64 5, so locking makes 5 64 5
        // the last chest.
        run("alice place 0 64 0", "alice place 5 64 5", "alice look 5 64 5", "alice /chestlock Loot");
        assertHas(run("alice /lastchestplaced"), "Your last chest is at 5, 64, 5");
        // Right-clicking 0 64 0 to open it makes that chest the last chest.
        assertHas(run("alice look 0 64 0", "alice open", "alice /lastchestplaced"), "Your last chest is at 0, 64, 0");
    }

    @Test
    void chestguardhelpShowsPagesOneToThreeElseTheIndex() {
        run("join alice");
        // Pages 1 to 3 each show their number out of 3. Page 4, or no page at all, gives the
        // index, which lists the help pages.
        for (int page = 1; page <= 3; page++) assertHas(run("alice /chestguardhelp " + page), "Page " + page + "/3");
        assertHas(run("alice /chestguardhelp 4"), "=== BribeRia Help ===");
        assertHas(run("alice /chestguardhelp"), "/chestguardhelp 3 - Item transfer and info commands");
    }
}
