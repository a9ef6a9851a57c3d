/*
 * Checks start-up, shutdown and persistence. Each label in LABELS gets a console reply, the plugin
 * logs on enable and disable, and stopping the server writes briberia_data.json and
 * briberia_activity.json under plugins/BribeRia. After a restart in the same folder, locks,
 * permissions, last chests and activity must all come back. Both files are then overwritten with
 * truncated JSON, and on the next start the bad text turns up in .broken copies.
 */
package com.briberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends StandInTest {
    /**
     * A reply tagged [console] with no Unknown command shows each label is registered, whatever
     * the reply says to a console sender.
     */
    private static final List<String> LABELS = List.of("chestlock", "chestunlock", "chestpermission", "chestsearch",
            "chestlists", "chestitems", "chestdetails", "chestrename", "chesttrustlist", "chestactivity",
            "lastchestplaced", "itemtake", "itemtransfer", "transfer", "chestguardhelp");

    @Test
    void startsWithEveryCommandAndSavesOnStop() {
        assertHas(out, "Plugin by ExampleStudio");
        assertHas(out, "[BribeRia] BribeRia PaperMC initializing");
        for (String label : LABELS) {
            List<String> reply = run("/" + label);
            assertHas(reply, "[console] ");
            assertHasNot(reply, "Unknown command");
        }
        run("join alice", "alice place 0 64 0", "alice look 0 64 0");
        assertHas(run("alice /chestlists"), "You have no locked chests.");
        // The namespaced label gives the same reply as the plain one.
        assertHas(run("alice /briberia:chestlists"), "You have no locked chests.");
        assertHas(run("alice /chestsearch x"), "No matching chests found.");

        server.stop();
        assertHas(out, "[BribeRia] BribeRia plugin disabled.");
        assertTrue(new File(folder, "plugins/BribeRia/briberia_data.json").isFile());
        assertTrue(new File(folder, "plugins/BribeRia/briberia_activity.json").isFile());
    }

    @Test
    void locksPermissionsLastChestsAndActivitySurviveARestart() throws Exception {
        run("join alice", "join bob", "alice place 0 64 0", "alice look 0 64 0", "alice /chestlock Loot",
                "alice /chestpermission give bob Loot", "bob look 0 64 0", "bob open", "bob put stone 3", "bob close");
        restart();
        run("join alice", "join bob");
        assertHas(run("alice /chestlists"), "- Loot @ 0, 64, 0");
        assertHas(run("alice /chesttrustlist Loot"), "- bob");
        assertHas(run("bob look 0 64 0", "bob open"), "bob opened the chest at 0, 64, 0");
        assertHas(run("bob /lastchestplaced"), "Your last chest is at 0, 64, 0");
        List<String> activity = run("alice /chestactivity");
        assertHas(activity, "Command: /chestlock Loot");
        assertHas(activity, "bob put 3 x stone into Loot [0, 64, 0]");
        // carol's first look, sent before she has joined, must not break anything. Once she joins,
        // the lock kept through the restart refuses her.
        assertHas(run("carol look 0 64 0", "join carol", "carol look 0 64 0", "carol open"), "Chest Loot is locked by alice.");

        server.stop();
        Path data = folder.toPath().resolve("plugins/BribeRia/briberia_data.json");
        Path activityFile = folder.toPath().resolve("plugins/BribeRia/briberia_activity.json");
        // Both files are cut off in the middle of their JSON, so parsing them fails.
        Files.writeString(data, "{\"lockedChests\": [");
        Files.writeString(activityFile, "{\"activity\": [1,");
        startServer();
        // Commands that use the loaded data still run after the bad load, and StandInTest's
        // after-test check fails if any [ERROR] line was printed.
        run("join alice", "alice look 0 64 0", "alice open", "alice /lastchestplaced");
        // The .broken copies hold exactly the text that failed to parse.
        assertEquals("{\"lockedChests\": [", Files.readString(Path.of(data + ".broken")));
        assertEquals("{\"activity\": [1,", Files.readString(Path.of(activityFile + ".broken")));
    }
}
