package org.braretec.downloadbypass;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import com.google.gson.Gson;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import org.braretec.downloadbypass.config.ModDependency;
import org.braretec.downloadbypass.ui.StartupPrompt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Downloadbypass implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("downloadbypass");
    private final Queue<ModDependency> missing = new ArrayDeque<>();

    @Override
    public void onInitializeClient() {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("downloadbypass.json");
        Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods");
        if (!Files.exists(config)) {
            LOGGER.info("[EXTERNAL-MODS] No {}, nothing to install", config);
            return;
        }
        try (Reader reader = Files.newBufferedReader(config)) {
            for (ModDependency mod : new Gson().fromJson(reader, ModDependency[].class)) {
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
        if (mod != null) class_310.method_1551().method_1507(new StartupPrompt(mod, yes -> answer(mod, yes)));
    }

    private void answer(ModDependency mod, boolean yes) {
        // The prompt closes itself after this callback, so the next one is queued from another thread.
        if (!yes && !mod.isRequired()) CompletableFuture.runAsync(() -> class_310.method_1551().execute(this::next));
    }
}
