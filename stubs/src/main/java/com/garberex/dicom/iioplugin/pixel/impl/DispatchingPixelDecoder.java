package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the garberex DICOM toolkit's ImageIO dispatching decoder (that toolkit is served
 * nowhere): decodes a compressed frame with an ImageIO reader of a MIME type (the one whose
 * provider has the given class name when installed, else the first) to a RenderableImage.
 */
public class DispatchingPixelDecoder implements PixelReader {
    protected ImageReader imageReader;
    private final String mimeType;

    public DispatchingPixelDecoder(String mimeType, String imageReaderSpiClassName) {
        this.mimeType = mimeType;
        Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType(mimeType);
        ImageReader first = null;
        while (readers.hasNext()) {
            ImageReader r = readers.next();
            if (first == null) {
                first = r;
            }
            if (r.getOriginatingProvider() != null
                    && r.getOriginatingProvider().getClass().getName().equals(imageReaderSpiClassName)) {
                first = r;
                break;
            }
        }
        imageReader = first;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        if (imageReader == null) {
            throw new DicomImageException("no ImageIO reader for " + mimeType + " is installed");
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(pixelData.getPixelBytes()))) {
            imageReader.setInput(in);
            BufferedImage image = imageReader.read(0);
            return BufferedImageTools.toRenderableImage(image, pixelData.isConvertSampleModelToRGB());
        } catch (IOException | RuntimeException e) {
            throw new DicomImageException("error decompressing " + mimeType + " pixel data: " + e.getMessage(), e);
        }
    }

    @Override
    public void dispose() {
        if (imageReader != null) {
            imageReader.dispose();
        }
    }
}
