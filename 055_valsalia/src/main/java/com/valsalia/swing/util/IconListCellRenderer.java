package com.valsalia.swing.util;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer that shows each entry's text with the icon its provider gives.
 */
public class IconListCellRenderer extends DefaultListCellRenderer {
  private final IconProvider provider;

  public IconListCellRenderer(IconProvider provider) {
    this.provider = provider;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    setIcon(provider.getIcon(list, value, index, isSelected, cellHasFocus));
    return this;
  }
}
