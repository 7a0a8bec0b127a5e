package com.garberex.dicom.iioplugin.pixel.impl;

/**
 * Stand-in for the garberex DICOM toolkit's extended JPEG decoder (that toolkit is served
 * nowhere): hands the frame to an ImageIO JPEG reader, which decodes 8 bit extended (process 2)
 * JPEG; 12 bit samples fail with the reader's error.
 */
public class ExtendedBaselineJpegPixelDecoder extends DispatchingPixelDecoder {

    public ExtendedBaselineJpegPixelDecoder() {
        super("image/jpeg", null);
    }
}
