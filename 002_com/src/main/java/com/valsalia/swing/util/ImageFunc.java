package com.valsalia.swing.util;

import java.net.URL;

import javax.swing.ImageIcon;

/** Images from the class path. */
public final class ImageFunc {
    private ImageFunc() {
    }

    /** The image at the resource path, or null when there is none. */
    public static ImageIcon GetImageFromFile(String path) {
        URL url = ImageFunc.class.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
