package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's RGB reader (that toolkit is served nowhere): 8 bit
 * RGB, color-by-pixel (planar configuration 0) or color-by-plane (1).
 */
public class RgbPixelReader implements PixelReader {
    final int planarConfiguration;

    public RgbPixelReader(int planarConfiguration) {
        this.planarConfiguration = planarConfiguration;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] data = pixelData.getPixelBytes();
        int n = width * height;
        Pixels.checkLength(data, n * 3);
        byte[] rgb = planarConfiguration == 1 ? Pixels.interleave(data, n)
                : pixelData.isCopied() ? data : java.util.Arrays.copyOf(data, n * 3);
        return Pixels.rgb(rgb, width, height);
    }

    @Override
    public void dispose() {
    }
}
