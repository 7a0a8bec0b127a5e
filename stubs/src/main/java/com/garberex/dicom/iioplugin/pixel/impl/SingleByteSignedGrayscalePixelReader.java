package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's reader of 8 bit signed grayscale pixels (that toolkit
 * is served nowhere): samples are shifted up by 128, the grayscale offset.
 */
public class SingleByteSignedGrayscalePixelReader implements PixelReader {

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] data = pixelData.getPixelBytes();
        Pixels.checkLength(data, width * height);
        byte[] shifted = new byte[width * height];
        for (int i = 0; i < shifted.length; i++) {
            shifted[i] = (byte) (data[i] ^ 0x80);
        }
        return Pixels.gray8(shifted, width, height, 8, 128);
    }

    @Override
    public void dispose() {
    }
}
