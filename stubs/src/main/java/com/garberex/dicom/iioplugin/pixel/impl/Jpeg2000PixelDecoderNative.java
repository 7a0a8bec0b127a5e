package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Plain stand-in for the garberex DICOM toolkit's native JPEG 2000 decoder (that toolkit is
 * served nowhere, nor is its native library): it always fails, so a RetryingPixelReader goes on
 * to Jpeg2000PixelDecoder.
 */
public class Jpeg2000PixelDecoderNative extends PixelDecoder {

    public Jpeg2000PixelDecoderNative(PixelReader pixelReader) {
        super(pixelReader);
    }

    @Override
    protected byte[] decode(byte[] compressed, int width, int height) throws DicomImageException {
        throw new DicomImageException("no native JPEG 2000 library here");
    }
}
