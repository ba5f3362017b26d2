// Stand-in for Minecraft's client: only what this mod calls, plus the host's part:
// the open screen, the queue of tasks, drawing the screen as text and pressing its buttons.
package net.minecraft;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;
    public final class_309 field_1774 = new class_309();
    public class_437 screen;
    public volatile boolean running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Opens a screen at a fixed size; null closes the open one. */
    public void method_1507(class_437 next) {
        // Sets the screen at a fixed 427 by 240 size without telling the old screen it was
        // removed, unlike Minecraft's setScreen, which does so and scales to the window.
        screen = next;
        if (next == null) return;
        next.buttons.clear();
        next.field_22789 = 427;
        next.field_22790 = 240;
        next.method_25426();
    }

    public void method_1592() {
        running = false;
    }

    /** Queues a task, from any thread, for the host's loop. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the oldest queued task; false when none was queued. */
    public boolean runTask() {
        Runnable task = tasks.poll();
        if (task != null) task.run();
        return task != null;
    }

    public List<String> draw() {
        class_332 graphics = new class_332();
        if (screen != null) screen.method_25394(graphics, 0, 0, 0);
        return graphics.drawn;
    }

    /** Presses the open screen's first button with this label; false when it has none. */
    public boolean press(String label) {
        for (class_4185 button : screen == null ? List.<class_4185>of() : screen.buttons) {
            if (button.label.toString().equals(label)) {
                button.press();
                return true;
            }
        }
        return false;
    }
}
