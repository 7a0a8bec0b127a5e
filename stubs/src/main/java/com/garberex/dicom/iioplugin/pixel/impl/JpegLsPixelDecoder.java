package com.garberex.dicom.iioplugin.pixel.impl;

/**
 * Plain stand-in for the garberex DICOM toolkit's JPEG-LS decoder (that toolkit is served
 * nowhere, and no package served here decodes JPEG-LS): it uses an ImageIO reader for
 * image/jpeg-ls when one is installed, and otherwise fails with "no ImageIO reader for
 * image/jpeg-ls is installed".
 */
public class JpegLsPixelDecoder extends DispatchingPixelDecoder {

    public JpegLsPixelDecoder() {
        super("image/jpeg-ls", null);
    }
}
