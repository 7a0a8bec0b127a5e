package com.valsalia.swing.util;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Gives components their context menus.
 */
public final class PopupMenuUtil {
  private PopupMenuUtil() {
  }

  public static void install(JComponent component, JPopupMenu menu) {
    component.setComponentPopupMenu(menu);
  }
}
