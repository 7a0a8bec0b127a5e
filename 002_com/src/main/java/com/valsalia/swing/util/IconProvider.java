package com.valsalia.swing.util;

import javax.swing.ImageIcon;
import javax.swing.JList;

/** The icon of a list row. */
public interface IconProvider {
    ImageIcon getIcon(JList list, Object value, int index, boolean selected, boolean focused);
}
