/*
 * Colours target column rows by ExportItem status, 1, 3 and 4 red and 2 magenta. Both sides of a
 * pair share one ExportItem, so they match the colour SourceColumnRenderer gives.
 */
package com.valsalia.data.export;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class TargetColumnRenderer extends DefaultListCellRenderer {

    private final ExportMappingPanel panel;

    TargetColumnRenderer(ExportMappingPanel panel) {
        this.panel = panel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ExportMappingPanel.TargetItem item = (ExportMappingPanel.TargetItem) value;
        int status = item.mapping.getStatus();
        if (status == 3 || status == 4 || status == 1) {
            component.setForeground(TableExporter.RED_COLOR);
        } else if (status == 2) {
            component.setForeground(TableExporter.MAGENTA_COLOR);
        }

        return component;
    }
}
