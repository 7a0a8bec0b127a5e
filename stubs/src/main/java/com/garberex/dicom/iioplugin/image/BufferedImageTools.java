package com.garberex.dicom.iioplugin.image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;

/**
 * Stand-in for the garberex DICOM toolkit's image tools (that toolkit is served nowhere): turns a
 * decoded BufferedImage into a RenderableImage, grayscale samples as they are, color as
 * interleaved 8 bit RGB.
 */
public final class BufferedImageTools {

    private BufferedImageTools() {
    }

    public static RenderableImage toRenderableImage(BufferedImage image, boolean convertSampleModelToRGB) {
        Raster raster = image.getRaster();
        int w = image.getWidth();
        int h = image.getHeight();
        if (raster.getNumBands() == 1 && image.getColorModel().getColorSpace().getType() == java.awt.color.ColorSpace.TYPE_GRAY) {
            DataBuffer buffer = raster.getDataBuffer();
            int type = buffer.getDataType();
            int bits = image.getColorModel().getComponentSize(0);
            if (raster.getSampleModel() instanceof PixelInterleavedSampleModel && raster.getSampleModelTranslateX() == 0
                    && raster.getSampleModelTranslateY() == 0) {
                return new RenderableImage(buffer, raster.getSampleModel(), new GrayscaleIndex(bits, type == DataBuffer.TYPE_BYTE ? 8 : 16, 0));
            }
            Raster copy = image.getData();
            return new RenderableImage(copy.getDataBuffer(), copy.getSampleModel(), new GrayscaleIndex(bits, type == DataBuffer.TYPE_BYTE ? 8 : 16, 0));
        }
        byte[] rgb = new byte[w * h * 3];
        int i = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = image.getRGB(x, y);
                rgb[i++] = (byte) (p >> 16);
                rgb[i++] = (byte) (p >> 8);
                rgb[i++] = (byte) p;
            }
        }
        return rgbImage(rgb, w, h);
    }

    /** A color RenderableImage over interleaved RGB bytes. */
    public static RenderableImage rgbImage(byte[] rgb, int width, int height) {
        return new RenderableImage(new DataBufferByte(rgb, rgb.length),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 3, width * 3, new int[]{0, 1, 2}), null);
    }
}
