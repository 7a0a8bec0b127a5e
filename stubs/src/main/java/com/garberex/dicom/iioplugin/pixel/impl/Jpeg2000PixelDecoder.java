package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's JPEG 2000 decoder (that toolkit is served nowhere):
 * hands the code stream to the ImageIO JPEG 2000 reader of the jai-imageio-jpeg2000 package and
 * passes the native samples to the wrapped reader.
 */
public class Jpeg2000PixelDecoder extends PixelDecoder {

    public Jpeg2000PixelDecoder(PixelReader pixelReader) {
        super(pixelReader);
    }

    @Override
    protected byte[] decode(byte[] compressed, int width, int height) throws DicomImageException {
        return Pixels.nativeBytes(Pixels.imageIO(compressed, "jpeg2000"));
    }
}
