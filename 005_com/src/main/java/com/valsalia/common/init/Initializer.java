package com.valsalia.common.init;

import javax.swing.UIManager;

/**
 * One-time set-up of the Swing admin windows, run before the first frame is built: the platform's
 * look and feel, where it can be had.
 */
public final class Initializer {
    private static boolean done;

    private Initializer() {
    }

    public static synchronized void init() {
        if (done) {
            return;
        }
        done = true;
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // the default look and feel stays
        }
    }
}
