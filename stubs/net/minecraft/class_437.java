// Stand-in for Minecraft's Screen: only what this mod calls; the client stand-in sizes and inits it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    private final class_2561 title;
    protected int field_22789;
    protected int field_22790;
    protected final class_327 field_22793 = new class_327();
    final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() {
        return title;
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T button) {
        buttons.add(button);
        return button;
    }

    /**
     * Draws nothing here; Minecraft's renders the background.
     */
    public void method_25420(class_332 graphics) {
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        for (class_4185 button : buttons) {
            graphics.drawn.add("[" + button.label + "]" + (button.field_22763 ? "" : " (inactive)"));
        }
    }
}
