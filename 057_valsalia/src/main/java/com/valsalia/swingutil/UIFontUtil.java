package com.valsalia.swingutil;

import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Non-instantiable class.
 * This class provides a method to change the Font of the UI.
 */
public class UIFontUtil
{
  /**
   * Change the default font to a specified value , eg.FontUIReSource("Dialog", Font.BOLD, 12)
   * @param font FontUIResource The font to set as the default font
   */
  public static void setDefaultFont(FontUIResource font)
  {
    Enumeration keys = UIManager.getDefaults().keys();
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      // Only keys whose current value is a FontUIResource are replaced, which leaves
      // application-set fonts alone.
      if (UIManager.get(key) instanceof FontUIResource)
      {
        UIManager.put(key, font);
      }
    }
  }

  /**
   * The private constructor prevents instantiation.
   */
  private UIFontUtil()
  {
  }
}
