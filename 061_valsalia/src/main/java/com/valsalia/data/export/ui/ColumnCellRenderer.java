package com.valsalia.data.export.ui;

import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a column pair of a table mapping as "source ---> target".
 */
class ColumnCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, String.valueOf(value), index, isSelected,
                cellHasFocus);
    }
}
