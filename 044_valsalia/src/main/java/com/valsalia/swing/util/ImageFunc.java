package com.valsalia.swing.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the images the windows show from the class path.
 */
public final class ImageFunc {
  private ImageFunc() {
  }

  /** The image at the class-path resource, or null when it isn't there. */
  public static ImageIcon GetImageFromFile(String resource) {
    URL url = ImageFunc.class.getResource(resource);
    return url == null ? null : new ImageIcon(url);
  }
}
