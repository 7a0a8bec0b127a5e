package com.valsalia.swing.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the images of the windows from the class path.
 */
public final class ImageFunc {
    private ImageFunc() {
    }

    /** The image at resource PATH, or null when the class path holds none. */
    public static ImageIcon GetImageFromFile(String path) {
        URL url = ImageFunc.class.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
