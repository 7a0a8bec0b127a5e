package com.garberex.dicom.iioplugin.pixel;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;

/**
 * Stand-in for the garberex DICOM toolkit's pixel decoder (that toolkit is served nowhere):
 * decompresses a frame to native little endian bytes and hands them to the pixel reader of the
 * image's photometric interpretation.
 */
public abstract class PixelDecoder implements PixelReader {
    protected PixelReader pixelReader;

    protected PixelDecoder(PixelReader pixelReader) {
        this.pixelReader = pixelReader;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] raw = decode(pixelData.getPixelBytes(), width, height);
        return pixelReader.readPixels(new PixelData(true, pixelData.isConvertRGBtoColorByPixel(),
                pixelData.isConvertSampleModelToRGB(), raw, 0, raw.length), width, height);
    }

    /** Decompresses one frame to native bytes; a decoder that only wraps another overrides readPixels instead. */
    protected byte[] decode(byte[] compressed, int width, int height) throws DicomImageException {
        throw new DicomImageException(getClass().getName() + " decodes no data itself");
    }

    @Override
    public void dispose() {
        if (pixelReader != null) {
            pixelReader.dispose();
        }
    }
}
