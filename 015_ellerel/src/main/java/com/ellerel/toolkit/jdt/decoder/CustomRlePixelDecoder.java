/*
 * Wraps the library's RLE pixel decoder so that, through the CustomPixelDecoder contract, callers
 * can find out which pixel reader class it was built with.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RlePixelDecoder;

public class CustomRlePixelDecoder extends RlePixelDecoder implements CustomPixelDecoder {

    public CustomRlePixelDecoder(PixelReader pixelReader) {
        super(pixelReader);
    }

    public Class getPixelReaderClass() {
        return pixelReader.getClass();
    }
}
