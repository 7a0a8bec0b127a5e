package com.valsalia.swing.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** Shows a popup menu where the platform's popup trigger is pressed on a component. */
public final class PopupSupport {
    private PopupSupport() {
    }

    public static void attach(final Component component, final JPopupMenu popup) {
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                show(e);
            }

            public void mouseReleased(MouseEvent e) {
                show(e);
            }

            private void show(MouseEvent e) {
                if (e.isPopupTrigger())
                    popup.show(component, e.getX(), e.getY());
            }
        });
    }
}
