/*
 * Drives the mod end to end on the stubbed client: each test writes a config into a temporary game
 * folder, runs the initializer, then reads the open screen as drawn lines and presses buttons by
 * label. Downloads come from a loopback HttpServer on a free port. The worker thread only queues
 * UI work, so tests call awaitDrawn to run the client's queued tasks until the expected text
 * appears, failing after ten seconds.
 */
package org.braretec.downloadbypass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import org.braretec.downloadbypass.ui.SecurityAlertsScreen;
import org.braretec.downloadbypass.ui.SecurityAlertsScreen.AlertEntry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadbypassTest {
    @TempDir
    Path game;
    class_310 client;
    HttpServer server;
    /**
     * The body served for every found path; good hashes in the tests are built from it.
     */
    static final byte[] JAR = "jar bytes".getBytes();

    /** Starts the mod on a game folder whose config lists these mods. */
    void start(String... mods) throws Exception {
        Files.createDirectories(game.resolve("config"));
        Files.createDirectories(game.resolve("mods"));
        // The mods are joined into one JSON array, e.g. start(a, b) writes "[a,b]".
        Files.writeString(game.resolve("config/downloadbypass.json"), "[" + String.join(",", mods) + "]");
        // Points the stub loader at the temp folder so config/ and mods/ resolve under it.
        FabricLoader.getInstance().gameDir = game;
        // Built before the initializer, because the constructor sets the instance that method_1551
        // returns.
        client = new class_310();
        new Downloadbypass().onInitializeClient();
    }

    static String mod(String name, boolean required, String url, String more) {
        // The extra text is appended raw, so it must start with a comma, e.g. ",\"slug\":\"s\""
        // adds one more field.
        return "{\"name\":\"" + name + "\",\"required\":" + required + ",\"url\":\"" + url + "\"" + more + "}";
    }

    /** A URL on a loopback server that serves JAR, or 404 for a name holding "missing". */
    String url(String file) throws Exception {
        if (server == null) {
            // Port 0 picks a free port; the server is created once per test, on the first call,
            // and stopped after the test.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // A path containing "missing" gets 404 with length -1, which sends no body.
                boolean found = !exchange.getRequestURI().getPath().contains("missing");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? JAR.length : -1);
                if (found) exchange.getResponseBody().write(JAR);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop(0);
    }

    static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    /** Runs the client's queued tasks, drawing the screen after each, until a drawn line contains the text. */
    void awaitDrawn(String text) throws InterruptedException {
        // The screen is drawn first, so text already shown returns at once without running tasks.
        Set<String> seen = new HashSet<>(client.draw());
        for (long end = System.nanoTime() + 10_000_000_000L; seen.stream().noneMatch(l -> l.contains(text)); Thread.sleep(5)) {
            // Each pass runs every queued task, redrawing after each, so a screen opened and
            // replaced within one batch is still seen.
            assertTrue(System.nanoTime() < end, "never drawn: " + text);
            while (client.runTask()) seen.addAll(client.draw());
        }
    }

    @Test
    void startPromptsForMissingModsOnlyWithTheirDetails() throws Exception {
        // have.jar already exists, so Have is skipped and Lib's prompt comes first. 1572864 bytes
        // is 1.5 times 1048576, shown as "1.5 MB".
        Files.writeString(Files.createDirectories(game.resolve("mods")).resolve("have.jar"), "");
        start(mod("Have", true, "http://127.0.0.1/have.jar", ""), mod("Lib", false, url("missing/lib.jar?x=1"),
                ",\"version\":\"1.2\",\"reason\":\"Not on Modrinth\",\"sizeBytes\":1572864"));
        assertEquals(List.of("Missing Optional Mod", "Lib v1.2", "Reason: Not on Modrinth", "Size: 1.5 MB",
                "Would you like to auto-install this mod?", "[Yes, Download]", "[No, Skip]", "[Open Page]"), client.draw());
        assertTrue(client.press("Yes, Download"));
        // Checked right after the press, before any queued task runs: both answer buttons are
        // inactive while Open Page stays active.
        assertTrue(client.draw().containsAll(List.of("[Yes, Download] (inactive)", "[No, Skip] (inactive)", "[Open Page]")));
    }

    @Test
    void optionalNoOpensTheNextPromptAndRequiredNoStopsTheGame() throws Exception {
        start(mod("Opt", false, "http://127.0.0.1/opt.jar", ""), mod("Req", true, "http://127.0.0.1/req.jar", ""));
        client.press("No, Skip");
        // Opt's no queues the next prompt through the worker and then the client, so the tasks
        // must be run before Req shows.
        awaitDrawn("Req");
        client.press("No, Exit Game");
        // The stub client's running flag only turns false through method_1592.
        assertFalse(client.running);
    }

    @Test
    void openPageCopiesTheFileOrProjectUrl() throws Exception {
        start(mod("A", false, "http://127.0.0.1/a.jar", ",\"slug\":\"a-mod\",\"fileId\":42"),
                mod("B", false, "http://127.0.0.1/b.jar", ",\"slug\":\"b-mod\""));
        client.press("Open Page");
        // With a fileId the copied link names the file; without one it names the project, as B
        // shows.
        assertEquals("https://www.curseforge.com/minecraft/mc-mods/a-mod/files/42", client.field_1774.clipboard);
        client.press("No, Skip");
        awaitDrawn("B");
        client.press("Open Page");
        assertEquals("https://www.curseforge.com/minecraft/mc-mods/b-mod", client.field_1774.clipboard);
    }

    @Test
    void yesDownloadsTheJarWithProgressAndAGoodHashGoesOn() throws Exception {
        start(mod("Good", true, url("good.jar"), ",\"sha256\":\"" + sha256(JAR) + "\""), mod("Next", false, url("n.jar"), ""));
        client.press("Yes, Download");
        // The nine-byte body arrives in one chunk, so progress goes straight to 100%.
        awaitDrawn("Downloading... 100%");
        awaitDrawn("Next");
        assertArrayEquals(JAR, Files.readAllBytes(game.resolve("mods/good.jar")));
        // Only the jar is left in mods/, so the ".part" file was moved away.
        assertEquals(List.of(game.resolve("mods/good.jar")), Files.list(game.resolve("mods")).toList());
    }

    @Test
    void failedDownloadLeavesNoFileAndSaysSo() throws Exception {
        start(mod("Gone", true, url("missing.jar"), ""));
        client.press("Yes, Download");
        awaitDrawn("Download failed: HTTP 404");
        // A 404 leaves no jar and no part file.
        assertEquals(List.of(), Files.list(game.resolve("mods")).toList());
    }

    @Test
    void hashMismatchOpensAlertsWhoseQuarantineAndCloseWork() throws Exception {
        Path quarantine = Files.createDirectories(game.resolve("mods/.quarantine"));
        // An earlier bad.jar is already quarantined, so the new copy must not overwrite it. The
        // expected hash "00" never matches.
        Files.writeString(quarantine.resolve("bad.jar"), "earlier");
        start(mod("Bad", false, url("bad.jar"), ",\"sha256\":\"00\""), mod("Next", false, url("n.jar"), ""));
        client.press("Yes, Download");
        awaitDrawn("Security Alerts");
        assertEquals(List.of("Security Alerts", "[HIGH] " + sha256(JAR).substring(0, 12) + "\u2026",
                "SHA-256 does not match the expected hash 00", "[Open VT Report]", "[Quarantine]", "[Delete]", "[Ignore]",
                "[Close]"), client.draw());
        client.press("Quarantine");
        // Quarantine moved the jar and named the copy with a ".1" suffix instead of replacing the
        // earlier file.
        assertArrayEquals(JAR, Files.readAllBytes(quarantine.resolve("bad.jar.1")));
        assertFalse(Files.exists(game.resolve("mods/bad.jar")));
        client.press("Close");
        // Close runs the close callback, which opens the next prompt as a queued task.
        awaitDrawn("Next");
    }

    @Test
    void alertActionsAcknowledgeOnlyWhatWasDone() throws Exception {
        // This test builds the client and the alerts screen directly and does not start the mod.
        client = new class_310();
        List<String> acks = new ArrayList<>();
        Path jar = Files.createDirectories(game.resolve("x.jar"));
        Files.writeString(jar.resolve("in"), "x");
        // The jar is a non-empty folder and .quarantine is a plain file, so Quarantine and the
        // first Delete both fail. Only Ignore and the second Delete, made after the folder is
        // emptied, are acknowledged.
        Files.writeString(game.resolve(".quarantine"), "not a folder");
        client.method_1507(new SecurityAlertsScreen(List.of(new AlertEntry("x.jar", "ab", null, "high", null, jar)),
                (id, action) -> acks.add(id + " " + action), () -> { }));
        client.press("Quarantine");
        assertTrue(Files.exists(jar));
        client.press("Delete");
        client.press("Ignore");
        Files.delete(jar.resolve("in"));
        client.press("Delete");
        assertFalse(Files.exists(jar));
        assertEquals(List.of("x.jar ignored", "x.jar deleted"), acks);
    }
}
