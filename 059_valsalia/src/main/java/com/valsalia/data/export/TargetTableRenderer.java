/*
 * Colours table rows by the value TableRef.getParent returns: 1, 3 and 4 red, 2 magenta.
 * checkReady tests the same value, so red and magenta rows are the tables that trigger its
 * warnings.
 */
package com.valsalia.data.export;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class TargetTableRenderer extends DefaultListCellRenderer {

    private final ExportMappingPanel panel;

    TargetTableRenderer(ExportMappingPanel panel) {
        this.panel = panel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
        TableRef table = (TableRef) value;
        int status = table.getParent();
        if (status == 3 || status == 4 || status == 1) {
            component.setForeground(TableExporter.RED_COLOR);
        } else if (status == 2) {
            component.setForeground(TableExporter.MAGENTA_COLOR);
        }
        return component;
    }
}
