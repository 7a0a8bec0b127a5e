package com.valsalia.ui.util;

import java.beans.PropertyVetoException;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frames of a desktop: bringing one to the front, listing it in a Windows menu, and
 * keeping it under the menu item that opened it while it is open.
 */
public class InternalFrameUtil {

    public static void activate(JInternalFrame frame) {
        if (frame == null) return;
        try {
            if (frame.isIcon()) frame.setIcon(false);
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
        }
        frame.toFront();
    }

    /** Lists the frame in the menu until it closes; choosing the entry brings it to the front. */
    public static void addToWindowMenu(final JInternalFrame frame, final JMenu menu) {
        final JMenuItem item = new JMenuItem(frame.getTitle());
        item.addActionListener(e -> activate(frame));
        menu.add(item);
        frame.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                menu.remove(item);
            }
        });
    }

    /**
     * Keeps the frame under its source while it is open; when keepAfterClose is false it is
     * dropped on closing, so the source can open a new one.
     */
    public static void register(final Map frames, final Object source, JInternalFrame frame, boolean keepAfterClose) {
        frames.put(source, frame);
        if (!keepAfterClose) {
            frame.addInternalFrameListener(new InternalFrameAdapter() {
                public void internalFrameClosed(InternalFrameEvent e) {
                    frames.remove(source);
                }
            });
        }
    }
}
