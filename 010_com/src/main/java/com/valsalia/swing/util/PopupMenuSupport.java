package com.valsalia.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows a popup menu on a table or list where the platform's popup trigger is pressed, after
 * selecting the row under the mouse.
 */
public final class PopupMenuSupport {
    private PopupMenuSupport() {
    }

    public static void installPopupMenu(final JComponent component, final JPopupMenu menu) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                show(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                show(e);
            }

            private void show(MouseEvent e) {
                if (!e.isPopupTrigger()) {
                    return;
                }
                if (component instanceof JTable) {
                    JTable t = (JTable) component;
                    int row = t.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        t.setRowSelectionInterval(row, row);
                    }
                } else if (component instanceof JList) {
                    JList l = (JList) component;
                    int row = l.locationToIndex(e.getPoint());
                    if (row >= 0) {
                        l.setSelectedIndex(row);
                    }
                }
                menu.show(component, e.getX(), e.getY());
            }
        });
    }
}
