// Stand-in for Minecraft's DrawContext: no renderer, it records the strings drawn as text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();

    public void method_27534(class_327 renderer, class_2561 text, int x, int y, int color) {
        drawn.add(text.toString());
    }

    public void method_25300(class_327 renderer, String text, int x, int y, int color) {
        drawn.add(text);
    }

    /**
     * Empty here; Minecraft's fills the rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }
}
