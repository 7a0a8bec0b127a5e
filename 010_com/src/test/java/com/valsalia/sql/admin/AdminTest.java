package com.valsalia.sql.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on a display: CI starts the tests under Xvfb. */
class AdminTest {
    /** The server administration window opens over this machine's services (none in a new home) with its button off. */
    @Test
    void opensTheServerWindow(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        AtomicReference<Admin> window = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    window.set(new Admin());
                } catch (java.sql.SQLException e) {
                    throw new IllegalStateException(e);
                }
                window.get().setVisible(true);
            });
            SwingUtilities.invokeAndWait(() -> {
                Admin admin = window.get();
                assertTrue(admin.isVisible());
                assertEquals("Servers", admin.getTitle());
                assertEquals(0, admin.getServerJList().getModel().getSize());
                assertFalse(admin.getActionButton().isEnabled());
                admin.dispose();
            });
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
