package com.valsalia.swing.util;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Gives the icon of a list entry (IconListCellRenderer asks it for each cell).
 */
public interface IconProvider {
  ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean isFocused);
}
