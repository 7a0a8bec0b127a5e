package com.garberex.dicom.iioplugin.pixel;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;

/**
 * Stand-in for the garberex DICOM toolkit's pixel reader (that toolkit is served nowhere): turns
 * the bytes of one frame into a RenderableImage.
 */
public interface PixelReader {

    RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException;

    void dispose();
}
