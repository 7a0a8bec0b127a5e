package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's lossless JPEG decoder (that toolkit is served
 * nowhere): hands the frame to the installed ImageIO JPEG readers (the TwelveMonkeys JPEG plug-in
 * reads lossless, process 14, JPEG) and passes the native samples to the wrapped reader.
 */
public class LosslessJpegPixelDecoder extends PixelDecoder {

    public LosslessJpegPixelDecoder(PixelReader pixelReader) {
        super(pixelReader);
    }

    @Override
    protected byte[] decode(byte[] compressed, int width, int height) throws DicomImageException {
        return Pixels.nativeBytes(Pixels.imageIO(compressed, "jpeg"));
    }
}
