package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's reader of 8 bit unsigned grayscale pixels (that
 * toolkit is served nowhere).
 */
public class SingleByteUnsignedGrayscalePixelReader implements PixelReader {

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] data = pixelData.getPixelBytes();
        Pixels.checkLength(data, width * height);
        // a frame shared with the data set is copied, so changes to the image stay out of it
        byte[] samples = pixelData.isCopied() ? data : java.util.Arrays.copyOf(data, width * height);
        return Pixels.gray8(samples, width, height, 8, 0);
    }

    @Override
    public void dispose() {
    }
}
