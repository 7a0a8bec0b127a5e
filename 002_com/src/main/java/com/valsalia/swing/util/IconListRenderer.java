package com.valsalia.swing.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/** Renders list rows as their text with the icon the provider gives. */
public class IconListRenderer extends DefaultListCellRenderer {
    private final IconProvider provider;

    public IconListRenderer(IconProvider provider) {
        this.provider = provider;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focused);
        label.setIcon(provider.getIcon(list, value, index, selected, focused));
        return label;
    }
}
