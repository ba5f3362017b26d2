/*
 * Asks whether to download a missing external mod described by a ModDependency, offering Yes, No
 * and Open Page buttons. Yes passes TRUE to resultCallback, disables Yes and No, and turns on a
 * progress bar. The caller then feeds progress, the downloading flag and a status line through the
 * setters, and method_25394 reads these on every frame. No passes FALSE and then, for a required
 * mod, calls class_310.method_1551().method_1592(), otherwise method_1507(null). Open Page builds
 * a CurseForge URL from the slug and file id, copies it to the clipboard and opens it in the
 * browser.
 */
package org.braretec.downloadbypass.ui;

import java.awt.Desktop;
import java.net.URI;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.downloadbypass.Downloadbypass;
import org.braretec.downloadbypass.config.ModDependency;

public class StartupPrompt extends class_437 {
    private final ModDependency mod;
    private final boolean required;
    private final Consumer<Boolean> resultCallback;
    private class_4185 yesButton;
    private class_4185 noButton;
    private class_4185 openButton;
    /**
     * Rendering clamps the bar fill to 0..1, but the percentage text uses the raw value, so 1.3
     * draws a full bar labelled 130%.
     */
    private double progress = 0.0; // 0..1
    /**
     * Guards onYes and shows the progress bar; setting it back to false hides the bar but does not
     * re-enable Yes or No.
     */
    private boolean downloading = false;
    private String statusLine = null;

    public StartupPrompt(ModDependency mod, Consumer<Boolean> resultCallback) {
        super(class_2561.method_43470("Missing External Mod"));
        this.mod = mod;
        // A null mod is treated as optional.
        this.required = mod != null && mod.isRequired();
        this.resultCallback = resultCallback;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        this.yesButton = class_4185.method_46430(class_2561.method_43470("Yes, Download"), btn -> onYes())
                .method_46433(centerX - 155, centerY + 40).method_46437(150, 20).method_46431();
        this.noButton = class_4185.method_46430(class_2561.method_43470(required ? "No, Exit Game" : "No, Skip"), btn -> onNo())
                .method_46433(centerX + 5, centerY + 40).method_46437(150, 20).method_46431();
        this.openButton = class_4185.method_46430(class_2561.method_43470("Open Page"), btn -> onOpenPage())
                .method_46433(centerX - 75, centerY + 65).method_46437(150, 20).method_46431();

        this.method_37063(yesButton);
        this.method_37063(noButton);
        this.method_37063(openButton);
    }

    private void onYes() {
        // Repeated clicks are ignored until setDownloading(false) clears the flag, so one download
        // request yields one TRUE.
        if (downloading) return;
        downloading = true;
        yesButton.field_22763 = false;
        noButton.field_22763 = false;
        if (resultCallback != null) resultCallback.accept(Boolean.TRUE);
    }

    private void onNo() {
        // The callback runs before the screen changes, so it always sees the decision first.
        if (resultCallback != null) resultCallback.accept(Boolean.FALSE);
        if (required) {
            class_310.method_1551().method_1592();
        } else {
            class_310.method_1551().method_1507(null);
        }
    }

    private void onOpenPage() {
        String url = buildCurseUrl();
        // Without a slug there is no page, and the button does nothing.
        if (url == null) return;
        // Copy to clipboard
        try { class_310.method_1551().field_1774.method_1455(url); } catch (Exception ignore) {}
        // Open in external browser
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            Downloadbypass.LOGGER.warn("[EXTERNAL-MODS] Failed to open browser: {}", e.getMessage());
        }
    }

    private String buildCurseUrl() {
        if (mod == null) return null;
        String slug = mod.getSlug();
        Integer fileId = mod.getFileId();
        // Slug "foo" with file id 123 gives ".../mc-mods/foo/files/123"; a file id without a slug
        // yields null.
        if (slug != null && fileId != null) return "https://www.curseforge.com/minecraft/mc-mods/" + slug + "/files/" + fileId;
        if (slug != null) return "https://www.curseforge.com/minecraft/mc-mods/" + slug;
        return null;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setStatus(String status) {
        this.statusLine = status;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(graphics);
        int centerX = this.field_22789 / 2;
        // The text block starts 40 pixels above centre, clear of the buttons placed 40 pixels
        // below it.
        int y = this.field_22790 / 2 - 40;

        String title = required ? "Missing Required Mod" : "Missing Optional Mod";
        graphics.method_25300(this.field_22793, title, centerX, y, 0xFFFFFF);
        y += 15;
        if (mod != null) {
            graphics.method_25300(this.field_22793, mod.getName() + (mod.getVersion() != null ? " v" + mod.getVersion() : ""), centerX, y, 0xAAAAAA);
            y += 12;
            String reason = (mod.getReason() != null ? mod.getReason() : "Unavailable on Modrinth.");
            graphics.method_25300(this.field_22793, "Reason: " + reason, centerX, y, 0xAAAAAA);
            y += 12;
            // A size of 5,242,880 bytes shows as "Size: 5.0 MB"; a null or zero size hides the
            // line.
            if (mod.getSizeBytes() != null && mod.getSizeBytes() > 0) {
                double mb = mod.getSizeBytes() / (1024.0 * 1024.0);
                graphics.method_25300(this.field_22793, String.format("Size: %.1f MB", mb), centerX, y, 0xAAAAAA);
                y += 12;
            }
            // The status line is drawn only inside the mod block, so it never shows when mod is
            // null.
            if (statusLine != null && !statusLine.isBlank()) {
                graphics.method_25300(this.field_22793, statusLine, centerX, y, 0x55FF55);
                y += 12;
            }
        }
        y += 8;
        graphics.method_25300(this.field_22793, "Would you like to auto-install this mod?", centerX, y, 0xFFFFFF);
        y += 18;

        if (downloading) {
            int barWidth = 200;
            int barX = centerX - barWidth / 2;
            int barY = y + 10;
            // At progress 0.5 the green fill covers 100 of the 200 pixels.
            int filled = (int) (barWidth * Math.max(0.0, Math.min(1.0, progress)));
            // background
            graphics.method_25294(barX, barY, barX + barWidth, barY + 8, 0xFF555555);
            // filled
            graphics.method_25294(barX, barY, barX + filled, barY + 8, 0xFF22AA22);
            // Math.round on a double returns a long, which the %d format accepts.
            String pct = String.format("Downloading... %d%%", Math.round(progress * 100));
            graphics.method_25300(this.field_22793, pct, centerX, barY - 10, 0xFFFFFF);
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }
}
