/*
 * Wraps the library's lossless JPEG pixel decoder so that, through the CustomPixelDecoder
 * contract, callers can find out which pixel reader class it was built with.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.LosslessJpegPixelDecoder;

public class CustomLosslessJpegPixelDecoder extends LosslessJpegPixelDecoder implements CustomPixelDecoder {

    public CustomLosslessJpegPixelDecoder(PixelReader pixelReader) {
        super(pixelReader);
    }

    public Class getPixelReaderClass() {
        return pixelReader.getClass();
    }
}
