package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's palette color reader (that toolkit is served
 * nowhere): maps 8 or 16 bit indices through the red, green and blue tables to RGB.
 */
public class PaletteColorPixelReader implements PixelReader {
    private final DicomImageObject.PaletteLUT red;
    private final DicomImageObject.PaletteLUT green;
    private final DicomImageObject.PaletteLUT blue;
    private final int bitsAllocated;
    private final int bitsStored;

    public PaletteColorPixelReader(DicomImageObject.PaletteLUT red, DicomImageObject.PaletteLUT green,
                                   DicomImageObject.PaletteLUT blue, int bitsAllocated, int bitsStored) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.bitsAllocated = bitsAllocated;
        this.bitsStored = bitsStored;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        if (red == null || green == null || blue == null) {
            throw new DicomImageException("palette color image without its lookup tables");
        }
        byte[] data = pixelData.getPixelBytes();
        int n = width * height;
        Pixels.checkLength(data, bitsAllocated > 8 ? n * 2 : n);
        int mask = bitsStored >= 16 ? 0xFFFF : (1 << bitsStored) - 1;
        byte[] rgb = new byte[n * 3];
        for (int i = 0; i < n; i++) {
            int index = (bitsAllocated > 8 ? (data[2 * i] & 0xFF) | (data[2 * i + 1] & 0xFF) << 8 : data[i] & 0xFF) & mask;
            rgb[3 * i] = (byte) red.lookup8(index);
            rgb[3 * i + 1] = (byte) green.lookup8(index);
            rgb[3 * i + 2] = (byte) blue.lookup8(index);
        }
        return Pixels.rgb(rgb, width, height);
    }

    @Override
    public void dispose() {
    }
}
