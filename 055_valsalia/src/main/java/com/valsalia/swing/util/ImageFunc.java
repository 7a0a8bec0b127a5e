package com.valsalia.swing.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the icons of the windows from the class path.
 */
public class ImageFunc {
  /** The image at the given class-path resource, or null when there is none. */
  public static ImageIcon GetImageFromFile(String resource) {
    URL url = ImageFunc.class.getResource(resource);
    return url == null ? null : new ImageIcon(url);
  }
}
