package com.valsalia.swing.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each row of a list with the icon its provider gives.
 */
public class IconListRenderer extends DefaultListCellRenderer {
    private final IconProvider provider;

    public IconListRenderer(IconProvider provider) {
        this.provider = provider;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
        setIcon(provider.getIcon(list, value, index, isSelected, hasFocus));
        return this;
    }
}
