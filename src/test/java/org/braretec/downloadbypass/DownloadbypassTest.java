package org.braretec.downloadbypass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadbypassTest {
    @TempDir
    Path game;
    class_310 client;

    /** Starts the mod on a game folder whose config lists these mods. */
    void start(String... mods) throws Exception {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/downloadbypass.json"), "[" + String.join(",", mods) + "]");
        FabricLoader.getInstance().gameDir = game;
        client = new class_310();
        new Downloadbypass().onInitializeClient();
    }

    static String mod(String name, boolean required, String url, String more) {
        return "{\"name\":\"" + name + "\",\"required\":" + required + ",\"url\":\"" + url + "\"" + more + "}";
    }

    /** Runs the client's queued tasks, drawing the screen after each, until a drawn line contains the text. */
    void awaitDrawn(String text) throws InterruptedException {
        Set<String> seen = new HashSet<>(client.draw());
        for (long end = System.nanoTime() + 10_000_000_000L; seen.stream().noneMatch(l -> l.contains(text)); Thread.sleep(5)) {
            assertTrue(System.nanoTime() < end, "never drawn: " + text + " in " + seen);
            while (client.runTask()) seen.addAll(client.draw());
        }
    }

    @Test
    void startPromptsForMissingModsOnlyWithTheirDetails() throws Exception {
        Files.createDirectories(game.resolve("mods"));
        Files.writeString(game.resolve("mods/have.jar"), "");
        start(mod("Have", true, "http://127.0.0.1/have.jar", ""), mod("Lib", false, "http://127.0.0.1/dl/lib.jar?x=1",
                ",\"version\":\"1.2\",\"reason\":\"Not on Modrinth\",\"sizeBytes\":1572864"));
        assertEquals(List.of("Missing Optional Mod", "Lib v1.2", "Reason: Not on Modrinth", "Size: 1.5 MB",
                "Would you like to auto-install this mod?", "[Yes, Download]", "[No, Skip]", "[Open Page]"), client.draw());
        assertTrue(client.press("Yes, Download"));
        assertTrue(client.draw().containsAll(List.of("[Yes, Download] (inactive)", "[No, Skip] (inactive)", "[Open Page]")));
    }

    @Test
    void optionalNoOpensTheNextPromptAndRequiredNoStopsTheGame() throws Exception {
        start(mod("Opt", false, "http://127.0.0.1/opt.jar", ""), mod("Req", true, "http://127.0.0.1/req.jar", ""));
        client.press("No, Skip");
        awaitDrawn("Req");
        client.press("No, Exit Game");
        assertFalse(client.running);
    }

    @Test
    void openPageCopiesTheFileOrProjectUrl() throws Exception {
        start(mod("A", false, "http://127.0.0.1/a.jar", ",\"slug\":\"a-mod\",\"fileId\":42"),
                mod("B", false, "http://127.0.0.1/b.jar", ",\"slug\":\"b-mod\""));
        client.press("Open Page");
        assertEquals("https://www.curseforge.com/minecraft/mc-mods/a-mod/files/42", client.field_1774.clipboard);
        client.press("No, Skip");
        awaitDrawn("B");
        client.press("Open Page");
        assertEquals("https://www.curseforge.com/minecraft/mc-mods/b-mod", client.field_1774.clipboard);
    }
}
