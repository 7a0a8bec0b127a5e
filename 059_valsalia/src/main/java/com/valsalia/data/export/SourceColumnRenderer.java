/*
 * Colours source column rows by the status of their ExportItem: 1, 3 and 4 red, 2 magenta, and any
 * other status keeps the default colours.
 */
package com.valsalia.data.export;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class SourceColumnRenderer extends DefaultListCellRenderer {

    private final ExportMappingPanel panel;

    SourceColumnRenderer(ExportMappingPanel panel) {
        this.panel = panel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // super resets text and colours on every call because one component paints all rows, so a
        // colour set here never carries over to the next row. Values must be TargetItem.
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
