package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's reader of 16 bit allocated signed grayscale pixels
 * (that toolkit is served nowhere): values are sign extended from bits stored and shifted up by
 * 2^(bitsStored-1), the grayscale offset, into unsigned samples.
 */
public class TwoByteSignedGrayscalePixelReader implements PixelReader {
    private final int bitsStored;

    public TwoByteSignedGrayscalePixelReader(int bitsStored) {
        this.bitsStored = bitsStored;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] data = pixelData.getPixelBytes();
        Pixels.checkLength(data, width * height * 2);
        int shift = 32 - bitsStored;
        int offset = 1 << (bitsStored - 1);
        short[] samples = new short[width * height];
        for (int i = 0; i < samples.length; i++) {
            int v = (data[2 * i] & 0xFF) | (data[2 * i + 1] & 0xFF) << 8;
            v = (v << shift) >> shift;
            samples[i] = (short) (v + offset);
        }
        return Pixels.gray16(samples, width, height, bitsStored, offset);
    }

    @Override
    public void dispose() {
    }
}
