// Stand-in for Minecraft's button and its builder: only what this mod calls, plus the host's press.
// With no renderer, position and size are not kept, and the button is its own builder.
package net.minecraft;

import java.util.function.Consumer;

public class class_4185 {
    public boolean field_22763 = true;
    public final class_2561 label;
    private final Consumer<class_4185> onPress;

    private class_4185(class_2561 label, Consumer<class_4185> onPress) {
        this.label = label;
        this.onPress = onPress;
    }

    public static class_4185 method_46430(class_2561 label, Consumer<class_4185> onPress) {
        return new class_4185(label, onPress);
    }

    public class_4185 method_46433(int x, int y) {
        return this;
    }

    public class_4185 method_46437(int width, int height) {
        return this;
    }

    public class_4185 method_46431() {
        return this;
    }

    /** The host's click: an inactive button does nothing. */
    public void press() {
        if (field_22763) onPress.accept(this);
    }
}
