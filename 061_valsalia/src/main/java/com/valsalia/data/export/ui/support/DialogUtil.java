package com.valsalia.data.export.ui.support;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * The frame the component is shown in, or Swing's shared frame when it is in none.
     */
    public static Frame getOwnerFrame(Component component) {
        return JOptionPane.getFrameForComponent(component);
    }

    public static JDialog createDialog(Frame owner, Component content, String title) {
        JDialog dialog = new JDialog(owner, title);
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        return dialog;
    }
}
