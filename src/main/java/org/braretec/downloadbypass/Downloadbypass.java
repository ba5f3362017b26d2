/*
 * Reads a JSON array of external mods from the config folder, queues each one whose jar is absent
 * from mods/, and opens a prompt for them one at a time in config order. The prompt's answer
 * callback picks the path: yes streams the jar on a worker thread, reports on the same prompt,
 * then either goes on or, on a hash mismatch, opens a security alert screen whose close goes on;
 * an optional no just goes on. The worker never touches screens directly and queues all UI work
 * through the client's execute. After the first prompt, every next() call runs as a queued client
 * task.
 */
package org.braretec.downloadbypass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.HexFormat;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import com.google.gson.Gson;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import org.braretec.downloadbypass.config.ModDependency;
import org.braretec.downloadbypass.ui.SecurityAlertsScreen;
import org.braretec.downloadbypass.ui.SecurityAlertsScreen.AlertEntry;
import org.braretec.downloadbypass.ui.StartupPrompt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Downloadbypass implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("downloadbypass");
    /**
     * Mods whose jar file was absent at start; next() polls one per prompt, so each mod is offered
     * at most once.
     */
    private final Queue<ModDependency> missing = new ArrayDeque<>();
    private Path modsDir;
    /**
     * The prompt that next() opened last; answer() reads it so the worker knows which screen to
     * update.
     */
    private StartupPrompt prompt;

    @Override
    public void onInitializeClient() {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("downloadbypass.json");
        modsDir = FabricLoader.getInstance().getGameDir().resolve("mods");
        // With no config file, nothing is queued and no prompt ever opens.
        if (!Files.exists(config)) {
            LOGGER.info("[EXTERNAL-MODS] No {}, nothing to install", config);
            return;
        }
        try (Reader reader = Files.newBufferedReader(config)) {
            for (ModDependency mod : new Gson().fromJson(reader, ModDependency[].class)) {
                // A mod counts as installed by file name alone; an existing jar's contents are not
                // checked.
                if (!Files.exists(modsDir.resolve(jarName(mod)))) missing.add(mod);
            }
        } catch (IOException e) {
            LOGGER.error("[EXTERNAL-MODS] Cannot read {}: {}", config, e.toString());
            return;
        }
        next();
    }

    /** The jar's file name: the last path segment of the mod's URL. */
    private static String jarName(ModDependency mod) {
        return Path.of(URI.create(mod.getUrl()).getPath()).getFileName().toString();
    }

    /** Opens the prompt for the next missing mod, in the config's order. */
    private void next() {
        ModDependency mod = missing.poll();
        // When the queue is empty, poll gives null and no screen opens. The field is set before
        // the prompt can call back.
        if (mod != null) class_310.method_1551().method_1507(prompt = new StartupPrompt(mod, yes -> answer(mod, yes)));
    }

    private void answer(ModDependency mod, boolean yes) {
        // Captured now so the worker and its queued tasks keep updating this screen after next()
        // replaces the field.
        StartupPrompt shown = prompt;
        // The prompt closes itself after this callback, so the next one is queued from the worker thread.
        if (yes) CompletableFuture.runAsync(() -> download(mod, shown));
        else if (!mod.isRequired()) CompletableFuture.runAsync(() -> class_310.method_1551().execute(this::next));
    }

    /** On the worker: fetches the mod's jar into mods/ through a temporary file, then checks its SHA-256. */
    private void download(ModDependency mod, StartupPrompt shown) {
        class_310 client = class_310.method_1551();
        Path jar = modsDir.resolve(jarName(mod));
        Path part = modsDir.resolve(jar.getFileName() + ".part");
        String sha256;
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(mod.getUrl()).toURL().openConnection();
            // A non-200 status goes to the catch below, e.g. a 404 is reported as "Download
            // failed: HTTP 404".
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            long total = connection.getContentLengthLong();
            // The server's length is -1 when unknown; the config's sizeBytes then stands in, and
            // if both are missing no progress is posted.
            if (total <= 0 && mod.getSizeBytes() != null) total = mod.getSizeBytes();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            Files.createDirectories(modsDir);
            try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long read = 0;
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                    // Computed on every chunk, but only posted when total is positive, e.g. 4096
                    // bytes read of 8192 gives 0.5.
                    double progress = (double) (read += n) / total;
                    if (total > 0) client.execute(() -> shown.setProgress(progress));
                }
            }
            // Bytes go to ".part" first, so a download that fails midway never leaves a jar with
            // the final name. Without a replace option the move throws if the jar now exists,
            // which is handled as a failed download.
            Files.move(part, jar);
            // The hash covers exactly the bytes written, as lowercase hex.
            sha256 = HexFormat.of().formatHex(digest.digest());
        } catch (Exception e) {
            LOGGER.warn("[EXTERNAL-MODS] Download of {} failed: {}", mod.getUrl(), e.toString());
            // The part file may not exist yet; a false return from delete is ignored.
            part.toFile().delete();
            client.execute(() -> report(shown, "Download failed: " + e.getMessage()));
            return;
        }
        LOGGER.info("[EXTERNAL-MODS] Installed {}", jar);
        // The installed message is queued before the hash check, and the jar stays in mods/ even
        // when the hash does not match.
        client.execute(() -> report(shown, "Installed " + jar.getFileName() + ", restart the game to load it."));
        // A missing expected hash skips the check; the comparison ignores case.
        if (mod.getSha256() == null || mod.getSha256().equalsIgnoreCase(sha256)) {
            client.execute(this::next);
            return;
        }
        AlertEntry alert = new AlertEntry(jar.getFileName().toString(), sha256, "SHA-256 does not match the expected hash "
                + mod.getSha256(), "high", "https://www.virustotal.com/gui/file/" + sha256, jar);
        // Opened from a queued task on the client thread. Alert actions are only logged here; the
        // close callback clears the screen and then opens the next prompt.
        client.execute(() -> client.method_1507(new SecurityAlertsScreen(List.of(alert),
                (id, action) -> LOGGER.info("[SECURITY] Alert {} acknowledged: {}", id, action), () -> {
                    client.method_1507(null);
                    next();
                })));
    }

    /**
     * Runs on the client thread as a queued task; it clears the downloading state before the
     * status is set.
     */
    private static void report(StartupPrompt shown, String status) {
        shown.setDownloading(false);
        shown.setStatus(status);
    }
}
