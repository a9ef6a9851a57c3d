package com.briberia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the stand-in server in a fresh folder with the plugin loaded through its plugin.yml from
 * target/classes, as the start command loads the jar, and feeds it console lines.
 */
public abstract class StandInTest {
    @TempDir
    protected File folder;
    protected final List<String> out = new ArrayList<>();
    protected StandInServer server;

    @BeforeEach
    void startServer() throws Exception {
        // Every printed line is collected in out, in order.
        server = new StandInServer(folder, out::add);
        server.load(new File("target/classes"));
    }

    @AfterEach
    void stopServer() {
        server.stop();
        // Any line starting with [ERROR] fails the test, and the whole log becomes the message.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("[ERROR]")), String.join("\n", out));
    }

    /** Stops the server and starts a new one in the same folder. */
    protected void restart() throws Exception {
        server.stop();
        // The same folder is used, so the new server reads the files the old one saved.
        startServer();
    }

    /** Runs the console lines and returns what they printed. */
    protected List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            server.run(line);
        }
        // The copy keeps the returned lines fixed while out keeps growing.
        return new ArrayList<>(out.subList(from, out.size()));
    }

    protected static void assertHas(List<String> lines, String text) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), "no line holds \"" + text + "\" in:\n" + String.join("\n", lines));
    }

    protected static void assertHasNot(List<String> lines, String text) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(text)), "a line holds \"" + text + "\" in:\n" + String.join("\n", lines));
    }
}
