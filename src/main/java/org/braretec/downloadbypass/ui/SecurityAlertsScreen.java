/*
 * Shows a list of security alerts, each as a short-hash header and a reason line, with per-entry
 * buttons to open a report URL in the desktop browser, move the flagged file into a ".quarantine"
 * folder beside it, delete it, or ignore it. method_25426 and method_25394 both place rows 70
 * pixels apart starting at y = 40 and walk the entries in the same order, so each row's buttons
 * line up under its text. Every action reports to ackCallback with the alert id and an action
 * string, and Close runs onCloseAll. The screen keeps its own copy of the entries and never
 * removes one after an action.
 */
package org.braretec.downloadbypass.ui;

import java.awt.Desktop;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.braretec.downloadbypass.Downloadbypass;

public class SecurityAlertsScreen extends class_437 {
    private final List<AlertEntry> entries;
    /**
     * Receives the alert id plus one of "quarantined", "deleted" or "ignored".
     */
    private final BiConsumer<String /*alertId*/, String /*action*/> ackCallback;
    private final Runnable onCloseAll;

    public static class AlertEntry {
        public final String alertId;
        public final String sha256;
        public final String reason;
        public final String severity;
        public final String vtReportUrl;
        public final Path filePath;
        public AlertEntry(String alertId, String sha256, String reason, String severity, String vtReportUrl, Path filePath) {
            this.alertId = alertId;
            this.sha256 = sha256;
            this.reason = reason;
            this.severity = severity;
            this.vtReportUrl = vtReportUrl;
            this.filePath = filePath;
        }
    }

    public SecurityAlertsScreen(List<AlertEntry> entries, BiConsumer<String, String> ackCallback, Runnable onCloseAll) {
        super(class_2561.method_43470("Security Alerts"));
        // The list is copied so later changes to the caller's list cannot shift the layout; a null
        // argument throws NullPointerException here.
        this.entries = new ArrayList<>(Objects.requireNonNull(entries));
        this.ackCallback = Objects.requireNonNull(ackCallback);
        this.onCloseAll = Objects.requireNonNull(onCloseAll);
    }

    @Override
    protected void method_25426() {
        int centerX = field_22789 / 2;
        int y = 40;
        int idx = 0;
        for (AlertEntry e : entries) {
            // For the third entry, idx is 2, so rowY = 40 + 140 = 180 and its buttons sit at y =
            // 200.
            int rowY = y + idx * 70;
            // View VT
            if (e.vtReportUrl != null && !e.vtReportUrl.isBlank()) {
                method_37063(class_4185.method_46430(class_2561.method_43470("Open VT Report"), b -> {
                    // A malformed URI or a browse failure is only logged, and nothing happens
                    // where Desktop is unsupported.
                    try { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(new URI(e.vtReportUrl)); } catch (Exception ex) { Downloadbypass.LOGGER.warn("[SECURITY] Failed to open VT URL: {}", ex.toString()); }
                }).method_46433(centerX - 230, rowY + 20).method_46437(120, 20).method_46431());
            }
            // Quarantine
            method_37063(class_4185.method_46430(class_2561.method_43470("Quarantine"), b -> {
                try {
                    if (e.filePath != null && Files.exists(e.filePath)) {
                        Path qdir = e.filePath.getParent().resolve(".quarantine");
                        Files.createDirectories(qdir);
                        Path dest = qdir.resolve(e.filePath.getFileName().toString());
                        int suffix = 1;
                        while (Files.exists(dest)) dest = qdir.resolve(e.filePath.getFileName().toString() + "." + (suffix++));
                        Files.move(e.filePath, dest);
                    }
                    // Acknowledged once the file is moved or was already absent; a failed move is only
                    // logged. Exceptions from the callback are swallowed here.
                    try { ackCallback.accept(e.alertId, "quarantined"); } catch (Exception ignore) {}
                } catch (Exception ex) { Downloadbypass.LOGGER.warn("[SECURITY] Quarantine failed for {}: {}", e.filePath, ex.getMessage()); }
            }).method_46433(centerX - 100, rowY + 20).method_46437(100, 20).method_46431());
            // Delete
            method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), b -> {
                try {
                    // A missing or null path is treated as already gone and still acknowledged; a
                    // failed delete skips the acknowledgement and is logged.
                    if (e.filePath != null && Files.exists(e.filePath)) Files.delete(e.filePath);
                    // As with quarantine, the acknowledgement is sent only once the file is gone.
                    try { ackCallback.accept(e.alertId, "deleted"); } catch (Exception ignore) {}
                } catch (Exception ex) { Downloadbypass.LOGGER.warn("[SECURITY] Delete failed for {}: {}", e.filePath, ex.getMessage()); }
            }).method_46433(centerX + 10, rowY + 20).method_46437(80, 20).method_46431());
            // Ignore
            method_37063(class_4185.method_46430(class_2561.method_43470("Ignore"), b -> {
                // Ignoring only acknowledges; the file stays where it is.
                try { ackCallback.accept(e.alertId, "ignored"); } catch (Exception ignore) {}
            }).method_46433(centerX + 100, rowY + 20).method_46437(80, 20).method_46431());
            idx++;
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> onCloseAll.run())
                .method_46433(centerX - 40, field_22790 - 40).method_46437(80, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_25420(g);
        int centerX = field_22789 / 2;
        g.method_27534(field_22793, this.method_25440(), centerX, 10, 0xFFFFFF);
        int y = 40; int idx = 0;
        for (AlertEntry e : entries) {
            int rowY = y + idx * 70;
            // With severity "high" and a 64-character hash this gives "[HIGH] " followed by the
            // first 12 hex characters and an ellipsis.
            String head = (e.severity != null ? ("[" + e.severity.toUpperCase() + "] ") : "") + shortSha(e.sha256);
            g.method_25300(field_22793, head, centerX, rowY, 0xFF5555);
            g.method_25300(field_22793, e.reason != null ? e.reason : "Malicious file detected.", centerX, rowY + 10, 0xAAAAAA);
            idx++;
        }
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Hashes of 12 characters or fewer are returned unchanged, and null becomes "unknown".
     */
    private static String shortSha(String sha) {
        if (sha == null) return "unknown";
        return sha.length() > 12 ? sha.substring(0, 12) + "\u2026" : sha;
    }
}
