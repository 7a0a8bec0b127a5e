/*
 * Loads an ImageIcon from a resource path resolved against the class
 * com.valsalia.xml.parse.SymbolID4XML, which is looked up on first use and then cached in a static
 * field.
 */
package com.valsalia.swing;

import javax.swing.ImageIcon;

/**
 * <p>Description: 从资源路径加载图标</p>
 */

public class IconLoader {

  static Class symbolId4XmlClass;

  public static ImageIcon loadIcon(String icon) {
    if(icon == null)
      return null;
    try {
      return new ImageIcon( (symbolId4XmlClass==null?
          (symbolId4XmlClass=loadClass("com.valsalia.xml.parse.SymbolID4XML")):
            symbolId4XmlClass
        ).getResource(icon));
    } catch (Exception ex) {
      // Any exception while resolving the resource or building the icon is printed and turned into
      // a null icon.
      ex.printStackTrace();
      return null;
    }
  }

  static Class loadClass(String clazz) {
    Class ret;
    try {
      ret = Class.forName(clazz);
    }
    catch (ClassNotFoundException ex) {
      // The Error is not an Exception, so it passes through the catch in loadIcon.
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return ret;
  }
}
