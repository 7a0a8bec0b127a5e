package com.garberex.dicom.iioplugin.pixel.impl;

/**
 * Stand-in for the garberex DICOM toolkit's baseline JPEG decoder (that toolkit is served
 * nowhere): hands the frame to ImageIO's JPEG reader.
 */
public class BaselineJpegPixelDecoder extends DispatchingPixelDecoder {

    public BaselineJpegPixelDecoder() {
        super("image/jpeg", null);
    }
}
