/*
 * Callback that returns the icon for one list cell, given the arguments a list cell renderer
 * receives.
 */
package com.valsalia.swing;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * <p>Description: 提供一个JList的图标描画器接口</p>
 */

public interface ListIconProvider {
  public ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus);
}
