/*
 * Checks how locked chests are guarded against opening, breaking, attaching, hoppers, dropped
 * items and explosions. It also checks the alerts owners get about trusted players, the action bar
 * refreshed on tick, and the command list sent when a player joins. Everything is driven by
 * console lines. A line starting with a player's name in brackets is a message to that player;
 * [name action bar] is that player's action bar, and [name commands] is the list sent on joining.
 * Other lines are the server's own reports, and show x y z prints a block and its slots.
 */
package com.briberia;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The chest guards, alerts, action bar and command list, driven by console lines. */
class GuardsTest extends StandInTest {
    /** alice and bob join; alice locks the chest at 0 64 0 (a double one with 1 64 0) as Loot. */
    private void lockLoot(boolean twoHalves) {
        run("join alice", "join bob", "alice place 0 64 0");
        // With twoHalves, a second chest at 1 64 0 joins 0 64 0 before the lock, so Loot covers a
        // double chest.
        if (twoHalves) run("alice place 1 64 0");
        run("alice look 0 64 0", "alice /chestlock Loot");
    }

    @Test
    void othersCannotOpenBreakOrAttachAndTheOwnersBreakUnlocks() {
        lockLoot(true);
        // bob's open is refused, so put finds no open chest, but the refused click still makes 1
        // 64 0 his last chest.
        List<String> open = run("bob look 1 64 0", "bob open", "bob put stone 1", "bob /lastchestplaced");
        assertHas(open, "[bob] Chest Loot is locked by alice.");
        assertHas(open, "bob has no chest open");
        assertHas(open, "[bob] Your last chest is at 1, 64, 0");
        List<String> hit = run("bob break");
        assertHas(hit, "[bob] This chest is locked! Only the owner can break it.");
        assertHas(hit, "the click on 1, 64, 0 was denied");
        run("alice place 5 64 5", "alice look 5 64 5", "alice /chestlock Box");
        // bob's chest placed next to alice's locked Box is removed again, so Box stays a single,
        // empty chest.
        List<String> attach = run("bob place 6 64 5", "show 5 64 5");
        assertHas(attach, "[bob] You cannot attach a chest to another player's locked chest!");
        assertHas(attach, "the chest at 6, 64, 5 was taken away again");
        assertHas(attach, "* 5, 64, 5: chest, empty");
        // The owner breaking one half removes the whole Loot lock: Loot leaves the list, and bob
        // can then open the remaining half.
        List<String> broken = run("alice look 1 64 0", "alice break", "show 1 64 0", "alice /chestlists");
        assertHas(broken, "alice broke the chest at 1, 64, 0");
        assertHas(broken, "* 1, 64, 0: air");
        assertHas(broken, "- Box @ 5, 64, 5");
        assertHasNot(broken, "Loot");
        assertHas(run("bob look 0 64 0", "bob open"), "bob opened the chest at 0, 64, 0");
    }

    @Test
    void trustedPlayersOpenButOnlyTheOwnerBreaksAndUnlockedChestsAreFree() {
        lockLoot(false);
        run("alice /chestpermission give bob Loot", "bob look 0 64 0");
        assertHas(run("bob open", "bob close"), "bob opened the chest at 0, 64, 0");
        // Permission lets bob open the chest but not break it.
        assertHas(run("bob break"), "[bob] This chest is locked! Only the owner can break it.");
        assertHas(run("alice open", "alice close"), "alice opened the chest at 0, 64, 0");
        run("alice place 3 64 3", "bob look 3 64 3");
        // Opening, attaching to and breaking an unlocked chest are all allowed for bob, who does
        // not own it.
        assertHas(run("bob open", "bob close"), "bob opened the chest at 3, 64, 3");
        assertHas(run("bob place 4 64 3"), "bob placed chest at 4, 64, 3");
        assertHas(run("bob break"), "bob broke the chest at 3, 64, 3");
        // Neither placing or breaking a chest nor clicking a stone block changes the last chest,
        // so it stays at 3 64 3.
        run("bob place 7 64 7 stone", "bob look 7 64 7", "bob open");
        assertHas(run("bob /lastchestplaced"), "Your last chest is at 3, 64, 3");
    }

    /** The lock is stored on 1 64 0 only; alice attached 0 64 0, the left half, afterwards. */
    @Test
    void aHalfAttachedByTheOwnerIsGuardedByTheOtherHalfsLock() {
        run("join alice", "join bob", "alice place 1 64 0", "alice look 1 64 0", "alice /chestlock Loot");
        assertHas(run("alice place 0 64 0", "alice look 0 64 0"), "alice placed chest at 0, 64, 0");
        // 0 64 0 has no lock of its own, yet bob is refused there because its partner is locked.
        assertHas(run("bob look 0 64 0", "bob open"), "[bob] Chest Loot is locked by alice.");
        assertHas(run("tick"), "[alice action bar] Loot (alice) [0, 64, 0 & 1, 64, 0] [LOCKED]");
        // No hopper line appears, the dropped coal is not picked up, and the radius-1 explosion
        // leaves both halves standing.
        List<String> guarded = run("fill 0 64 0 stone 1", "hopper 0 64 0", "hopper 0 64 0 coal", "drop 0 64 0 coal",
                "explode 0 64 0 1", "show 0 64 0");
        assertHasNot(guarded, "the hopper p");
        assertHas(guarded, "the coal stays on the ground");
        assertHas(guarded, "* 0, 64, 0: chest (double)");
        // alice is still looking at 0 64 0, and breaking it frees the lock stored on 1 64 0, so
        // bob can then open that half.
        run("alice break");
        assertHas(run("bob look 1 64 0", "bob open"), "bob opened the chest at 1, 64, 0");
    }

    @Test
    void whatATrustedPlayerTookOrPutReachesTheOwner() {
        lockLoot(false);
        // Alerts are sent when the chest is closed. A take shows its count, while a put of a
        // single item shows just the item name.
        run("fill 0 64 0 stone 10", "alice /chestpermission give bob Loot", "bob look 0 64 0", "bob open",
                "bob take stone 3", "bob put diamond 1");
        List<String> closed = run("bob close");
        assertHas(closed, "[alice] [BribeRia Alert] bob took 3 x stone from your Loot [0, 64, 0]");
        assertHas(closed, "[alice] [BribeRia Alert] bob put diamond into your Loot [0, 64, 0]");
        // The same events appear in the owner's activity log, without the word your.
        List<String> log = run("alice /chestactivity");
        assertHas(log, "- bob took 3 x stone from Loot [0, 64, 0]");
        assertHas(log, "- bob put diamond into Loot [0, 64, 0]");
    }

    @Test
    void alertsCoverBothHalvesAndQuitsButNotOwnersWorldChangesUnlocksOrReshuffles() {
        lockLoot(true);
        // The halves hold 64 and 6 stone. bob's take of 66 spans both halves and produces one
        // alert with the total and both positions.
        run("fill 0 64 0 stone 64", "fill 1 64 0 stone 6", "alice /chestpermission give bob Loot", "bob look 1 64 0");
        assertHas(run("bob open", "bob take stone 66", "bob close"),
                "[alice] [BribeRia Alert] bob took 66 x stone from your Loot [0, 64, 0 & 1, 64, 0]");
        // Taking 2 and putting back 2 cancel out, so no alert is sent.
        assertHasNot(run("bob open", "bob take stone 2", "bob put stone 2", "bob close"), "Alert");
        // Switching worlds with the chest open brings no alert, and the stone he took is not
        // logged either.
        assertHasNot(run("bob open", "bob take stone 1", "bob world nether", "bob close"), "Alert");
        // The owner's own changes never raise an alert.
        assertHasNot(run("alice open", "alice take stone 1", "alice close"), "Alert");
        run("bob world world", "bob look 1 64 0", "bob open", "bob put coal 1");
        // Quitting with the chest still open reports the put to alice, who is online.
        assertHas(run("quit bob"), "[alice] [BribeRia Alert] bob put coal into your Loot");
        // This time alice quits before bob, so nobody is online to alert. After she rejoins, the
        // change is still in her activity log.
        run("join bob", "bob look 1 64 0", "bob open", "bob put coal 2", "quit alice", "quit bob");
        List<String> log = run("join alice", "alice /chestactivity");
        assertHas(log, "- bob put 2 x coal into Loot [0, 64, 0 & 1, 64, 0]");
        assertHasNot(log, "bob took stone");
        run("join bob", "bob look 1 64 0", "bob open", "alice /chestunlock Loot");
        // The chest was unlocked while bob had it open, so what he took afterwards is not
        // reported.
        assertHasNot(run("bob take coal 3", "bob close"), "Alert");
    }

    @Test
    void theActionBarShowsTheLookedAtChestAndClearsOnLookingAway() {
        lockLoot(true);
        // alice is still looking at 0 64 0 from the lock step, and the bar shows both halves.
        assertHas(run("tick"), "[alice action bar] Loot (alice) [0, 64, 0 & 1, 64, 0] [LOCKED]");
        assertHas(run("alice place 3 64 3 stone", "alice look 3 64 3", "tick"), "[alice action bar] cleared");
    }

    @Test
    void theActionBarTellsUnlockedChestsAndReachAndClearsOnAWorldChange() {
        lockLoot(false);
        // With the extra 6, bob's chest is out of reach, and carol, who has just joined, looks at
        // nothing. Over two ticks neither gets any bar line, not even cleared.
        run("bob place 5 64 5", "bob look 5 64 5 6", "join carol");
        List<String> far = run("tick 2");
        assertHasNot(far, "[bob action bar]");
        assertHasNot(far, "[carol action bar]");
        // An unlocked chest shows placeholder text for its name and owner.
        assertHas(run("bob look 5 64 5 5", "tick"), "[bob action bar] Unnamed Chest (none) [5, 64, 5] [Unlocked]");
        assertHas(run("bob look 5 64 5 6", "tick"), "[bob action bar] cleared");
        assertHas(run("bob look 0 64 0", "tick"), "[bob action bar] Loot (alice) [0, 64, 0] [LOCKED]");
        // Changing worlds clears the bar, even though bob has not looked away.
        assertHas(run("bob world nether", "tick"), "[bob action bar] cleared");
    }

    @Test
    void explosionsSpareLockedChests() {
        lockLoot(false);
        // Stone goes right above the locked chest, and an unlocked chest goes at 0 64 2, which is
        // not next to 0 64 0.
        run("alice place 0 65 0 stone", "alice place 0 64 2");
        List<String> byEntity = run("explode 0 64 1 2", "show 0 64 0", "show 0 65 0", "show 0 64 2");
        // The entity explosion at 0 64 1 with radius 2 removes the stone and the unlocked chest
        // but spares the locked chest.
        assertHas(byEntity, "the explosion removed 2 blocks");
        assertHas(byEntity, "* 0, 64, 0: chest");
        assertHas(byEntity, "* 0, 65, 0: air");
        assertHas(byEntity, "* 0, 64, 2: air");
        run("alice place 0 65 0 stone");
        List<String> byBlock = run("explode 0 64 1 2 block", "show 0 64 0");
        // The block explosion removes only the stone that was put back, and the locked chest
        // survives this kind too.
        assertHas(byBlock, "the explosion removed 1 blocks");
        assertHas(byBlock, "* 0, 64, 0: chest");
    }

    @Test
    void hoppersAndPickupsLeaveLockedChestsAlone() {
        lockLoot(false);
        run("fill 0 64 0 stone 2", "alice place 4 64 4", "fill 4 64 4 stone 2");
        // The locked chest's slots still hold just the 2 stone: no hopper pull or push, and no
        // pickup.
        List<String> locked = run("hopper 0 64 0", "hopper 0 64 0 coal", "drop 0 64 0 coal", "show 0 64 0");
        assertHasNot(locked, "the hopper p");
        assertHas(locked, "the coal stays on the ground");
        assertHas(locked, "slot 0: 2 x stone");
        assertHasNot(locked, "x coal");
        // The same three actions on the unlocked chest each move one item.
        List<String> free = run("hopper 4 64 4", "hopper 4 64 4 coal", "drop 4 64 4 dirt");
        assertHas(free, "the hopper pulled 1 x stone out of the chest at 4, 64, 4");
        assertHas(free, "the hopper pushed 1 x coal into the chest at 4, 64, 4");
        assertHas(free, "the chest at 4, 64, 4 picked up 1 x dirt");
    }

    @Test
    void joiningPlayersAreSentOnlyThePlainLabels() {
        List<String> joined = run("join alice");
        // Only the plain labels are sent, not the briberia: forms, even though those still run as
        // commands.
        assertHas(joined, "[alice commands] chestactivity, chestdetails, chestguardhelp,");
        assertHasNot(joined, "briberia:");
    }
}
