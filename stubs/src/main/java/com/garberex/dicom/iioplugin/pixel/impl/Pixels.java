package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Part of the stand-in for the garberex DICOM toolkit (that toolkit is served nowhere): shared
 * steps of the pixel readers and decoders.
 */
final class Pixels {

    private Pixels() {
    }

    static void checkLength(byte[] data, int needed) throws DicomImageException {
        if (data.length < needed) {
            throw new DicomImageException("frame holds " + data.length + " bytes, " + needed + " needed");
        }
    }

    static RenderableImage gray8(byte[] samples, int width, int height, int bitsStored, int offset) {
        return new RenderableImage(new DataBufferByte(samples, width * height),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1, width, new int[]{0}),
                new GrayscaleIndex(bitsStored, 8, offset));
    }

    static RenderableImage gray16(short[] samples, int width, int height, int bitsStored, int offset) {
        return new RenderableImage(new DataBufferUShort(samples, width * height),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, width, height, 1, width, new int[]{0}),
                new GrayscaleIndex(bitsStored, 16, offset));
    }

    static RenderableImage rgb(byte[] rgb, int width, int height) {
        return BufferedImageTools.rgbImage(rgb, width, height);
    }

    /** Interleaved samples from color-by-plane samples. */
    static byte[] interleave(byte[] planar, int pixels) {
        byte[] out = new byte[pixels * 3];
        for (int i = 0; i < pixels; i++) {
            out[3 * i] = planar[i];
            out[3 * i + 1] = planar[pixels + i];
            out[3 * i + 2] = planar[2 * pixels + i];
        }
        return out;
    }

    /** Decodes one image with the first ImageIO reader of the given format that can. */
    static BufferedImage imageIO(byte[] data, String format) throws DicomImageException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
        if (!readers.hasNext()) {
            throw new DicomImageException("no ImageIO reader for " + format + " is installed");
        }
        DicomImageException failure = null;
        while (readers.hasNext()) {
            ImageReader reader = readers.next();
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                reader.setInput(in);
                return reader.read(0);
            } catch (IOException | RuntimeException e) {
                failure = new DicomImageException("unable to decode " + format + " pixel data: " + e.getMessage(), e);
            } finally {
                reader.dispose();
            }
        }
        throw failure;
    }

    /** Native little endian bytes of a decoded image: 8 or 16 bit samples, interleaved when color. */
    static byte[] nativeBytes(BufferedImage image) {
        Raster r = image.getRaster();
        int w = image.getWidth();
        int h = image.getHeight();
        int bands = r.getNumBands();
        boolean wide = r.getDataBuffer().getDataType() != DataBuffer.TYPE_BYTE;
        if (bands == 1 && wide) {
            byte[] out = new byte[w * h * 2];
            int i = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int v = r.getSample(x, y, 0);
                    out[i++] = (byte) v;
                    out[i++] = (byte) (v >> 8);
                }
            }
            return out;
        }
        byte[] out = new byte[w * h * bands];
        int i = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int b = 0; b < bands; b++) {
                    out[i++] = (byte) r.getSample(x, y, b);
                }
            }
        }
        return out;
    }
}
