package org.dcm4che3.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the dcm4che3 toolkit's image utilities (not served by the registries here).
 */
public final class BufferedImageUtils {

    private BufferedImageUtils() {
    }

    /** A TYPE_INT_RGB copy of the image. */
    public static BufferedImage convertToIntRGB(BufferedImage image) {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        try {
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return rgb;
    }
}
