// Stand-in for Fabric Loader (served by no registry here): the client entrypoint this mod implements.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
