package com.valsalia.swing.util;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Gives the icon a row of a list shows.
 */
public interface IconProvider {
    ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean hasFocus);
}
