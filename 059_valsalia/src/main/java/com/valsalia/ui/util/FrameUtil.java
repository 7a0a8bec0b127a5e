package com.valsalia.ui.util;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Sizes a main window and centres it on the screen.
 */
public class FrameUtil {

    /** Three quarters of the screen, centred. */
    public static void initFrame(JFrame frame) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setSize(screen.width * 3 / 4, screen.height * 3 / 4);
        frame.setLocationRelativeTo(null);
    }
}
