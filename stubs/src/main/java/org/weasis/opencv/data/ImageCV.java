package org.weasis.opencv.data;

import org.opencv.core.Mat;

/**
 * Stand-in for Weasis' OpenCV matrix image (weasis-core-img, served by no registry here), on
 * Debian's OpenCV Java binding.
 */
public class ImageCV extends Mat implements PlanarImage {

    /**
     * The same image as an ImageCV, sharing the matrix data.
     */
    public static ImageCV toImageCV(Mat mat) {
        if (mat instanceof ImageCV) {
            return (ImageCV) mat;
        }
        ImageCV image = new ImageCV();
        mat.assignTo(image);
        return image;
    }
}
