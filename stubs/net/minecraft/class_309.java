// Stand-in for Minecraft's keyboard: only the clipboard this mod sets.
package net.minecraft;

public class class_309 {
    public String clipboard;

    public void method_1455(String text) {
        // Kept in a field, not the system clipboard.
        clipboard = text;
    }
}
