package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's reader of 16 bit allocated unsigned grayscale pixels
 * (that toolkit is served nowhere): the bits above bits stored are masked off.
 */
public class TwoByteUnsignedGrayscalePixelReader implements PixelReader {
    private final int bitsStored;

    public TwoByteUnsignedGrayscalePixelReader(int bitsStored) {
        this.bitsStored = bitsStored;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] data = pixelData.getPixelBytes();
        Pixels.checkLength(data, width * height * 2);
        int mask = bitsStored >= 16 ? 0xFFFF : (1 << bitsStored) - 1;
        short[] samples = new short[width * height];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (((data[2 * i] & 0xFF) | (data[2 * i + 1] & 0xFF) << 8) & mask);
        }
        return Pixels.gray16(samples, width, height, bitsStored, 0);
    }

    @Override
    public void dispose() {
    }
}
