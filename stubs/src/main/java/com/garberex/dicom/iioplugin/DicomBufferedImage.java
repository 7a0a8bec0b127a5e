package com.garberex.dicom.iioplugin;

import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.transform.OverlayTransformation;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's raw image (that toolkit is served nowhere): a
 * BufferedImage over the decoded samples of a frame as they are stored (signed values shifted by
 * the grayscale offset), knowing their smallest and largest stored value and the overlays it may
 * burn in.
 */
public class DicomBufferedImage extends BufferedImage {
    private final int minimumPixelValue;
    private final int maximumPixelValue;
    private final List<OverlayTransformation> overlays;

    DicomBufferedImage(ColorModel colorModel, WritableRaster raster, RenderableImage image) {
        super(colorModel, raster, false, null);
        this.overlays = image.getOverlays();
        int min = 0;
        int max = 0;
        if (image.isGrayscale()) {
            min = Integer.MAX_VALUE;
            max = Integer.MIN_VALUE;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int v = image.getStoredValue(x, y);
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            if (min > max) {
                min = max = 0;
            }
        }
        this.minimumPixelValue = min;
        this.maximumPixelValue = max;
    }

    /** The smallest stored value of a grayscale frame (0 for color). */
    public int getMinimumPixelValue() {
        return minimumPixelValue;
    }

    public int getMaximumPixelValue() {
        return maximumPixelValue;
    }

    /** Sets every sample that an overlay covers to the given value (all bands). */
    public void applyOverlays(int value) {
        WritableRaster raster = getRaster();
        for (OverlayTransformation overlay : overlays) {
            for (int y = 0; y < getHeight(); y++) {
                for (int x = 0; x < getWidth(); x++) {
                    if (overlay.isSet(x, y)) {
                        for (int b = 0; b < raster.getNumBands(); b++) {
                            raster.setSample(x, y, b, value);
                        }
                    }
                }
            }
        }
    }
}
