// Stand-in for the game's launcher and Fabric Loader: starts the client entrypoint in fabric.mod.json on a game
// folder, then prints the open screen and presses the button named on each input line; an empty line redraws.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public class Main {
    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().gameDir = Path.of(args.length > 0 ? args[0] : ".");
        class_310 client = new class_310();
        // Reads fabric.mod.json itself and constructs only the first client entrypoint by
        // reflection, whereas Fabric runs every listed entrypoint of every mod.
        try (Reader json = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            String entrypoint = JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints")
                    .getAsJsonArray("client").get(0).getAsString();
            ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (client.running) {
            while (client.runTask()) {
            }
            if (!client.running) break;
            System.out.println(client.screen == null ? "== no screen ==" : "== " + client.screen.method_25440() + " ==");
            client.draw().forEach(System.out::println);
            if (client.field_1774.clipboard != null) System.out.println("Clipboard: " + client.field_1774.clipboard);
            String line = in.readLine();
            if (line == null) break;
            if (!line.isBlank() && !client.press(line.strip())) System.out.println("No button: " + line);
        }
        System.out.println("Game stopped.");
    }
}
