package com.valsalia.swing.util;

import javax.swing.UIManager;

/**
 * Sets up Swing for the admin windows once: the platform's look and feel.
 */
public final class SwingSupport {
    private static boolean initialized;

    private SwingSupport() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // the default look and feel stays
        }
    }
}
