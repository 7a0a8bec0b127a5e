package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's retrying reader (that toolkit is served nowhere):
 * tries decoders by class name in order (each built around the given reader); one that isn't on
 * the class path or fails hands on to the next.
 */
public class RetryingPixelReader implements PixelReader {
    private final PixelReader pixelReader;
    private final String[] decoderClassNames;

    public RetryingPixelReader(PixelReader pixelReader, String[] decoderClassNames) {
        this.pixelReader = pixelReader;
        this.decoderClassNames = decoderClassNames;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        StringBuilder failures = new StringBuilder();
        Throwable last = null;
        for (String name : decoderClassNames) {
            PixelReader decoder;
            try {
                decoder = (PixelReader) Class.forName(name).getConstructor(PixelReader.class).newInstance(pixelReader);
            } catch (ReflectiveOperationException | LinkageError e) {
                failures.append(name).append(": not available; ");
                continue;
            }
            try {
                return decoder.readPixels(pixelData, width, height);
            } catch (DicomImageException | RuntimeException e) {
                failures.append(name).append(": ").append(e.getMessage()).append("; ");
                last = e;
            }
        }
        throw new DicomImageException("no decoder could read the pixel data: " + failures, last);
    }

    @Override
    public void dispose() {
        pixelReader.dispose();
    }
}
