/*
 * Paints a source table row red when exportRegistry holds more than one mapping for it, reaching
 * the registry through the owning ExportConfigPanel. For example, 2 mappings give red, while 0 or
 * 1 keep the default colour.
 */
package com.valsalia.data.export;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class SourceTableRenderer extends DefaultListCellRenderer {

    private final ExportConfigPanel panel;

    SourceTableRenderer(ExportConfigPanel panel) {
        this.panel = panel;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        TableRef table = (TableRef) value;
        List list1 = panel.exportRegistry.getItemList(table);
        if (list1.size() > 1) {
            component.setForeground(TableExporter.RED_COLOR);
        }
        return component;
    }
}
