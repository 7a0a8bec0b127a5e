package com.garberex.dicom.iioplugin;

import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;
import com.garberex.dicom.iioplugin.transform.OverlayTransformation;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Stand-in for the garberex DICOM toolkit's image factory (that toolkit is served nowhere): makes
 * the raw DicomBufferedImage of a frame, or its 8 bit rendering through the modality rescale, the
 * VOI window (the data set's, or one spanning the frame's values) and the overlays.
 */
public final class DicomBufferedImageFactory {

    private DicomBufferedImageFactory() {
    }

    public static BufferedImage createDicomBufferedImage(RenderableImage image, DicomImageReadParam param) {
        WritableRaster raster = Raster.createWritableRaster(image.getSampleModel(), image.getDataBuffer(), null);
        if (param.isCreateDicomBufferedImage()) {
            int bands = image.getSampleModel().getNumBands();
            int type = image.getDataBuffer().getDataType();
            ColorSpace cs = ColorSpace.getInstance(bands == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
            int bits = type == DataBuffer.TYPE_BYTE ? 8 : 16;
            int[] nBits = new int[bands];
            java.util.Arrays.fill(nBits, bits);
            ComponentColorModel cm = new ComponentColorModel(cs, nBits, false, false, Transparency.OPAQUE, type);
            DicomBufferedImage raw = new DicomBufferedImage(cm, raster, image);
            if (param.isOverlaysOnDicomBufferedImage() && !image.isGrayscale()) {
                raw.applyOverlays(255);
            }
            return raw;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        if (!image.isGrayscale()) {
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    raster.getPixel(x, y, px);
                    rgb.setRGB(x, y, (px[0] & 0xFF) << 16 | (px[1] & 0xFF) << 8 | (px[2] & 0xFF));
                }
            }
            burn(rgb, image, 0xFFFFFF);
            return rgb;
        }
        GrayscaleTransformation rescale = image.getModalityLutTransformation();
        double[] values = new double[w * h];
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = image.getStoredValue(x, y);
                if (rescale != null) {
                    v = rescale.rescale(v);
                }
                values[y * w + x] = v;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        GrayscaleTransformation window = image.getVoiLutTransformation();
        if (window == null || param.isAutoWindowLevel()) {
            window = GrayscaleTransformation.window((min + max) / 2 + 0.5, max - min + 1);
        }
        BufferedImage gray = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster out = gray.getRaster();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = window.window8(values[y * w + x]);
                out.setSample(x, y, 0, image.isInverted() ? 255 - v : v);
            }
        }
        burn(gray, image, 0xFFFFFF);
        return gray;
    }

    private static void burn(BufferedImage target, RenderableImage image, int rgb) {
        for (OverlayTransformation overlay : image.getOverlays()) {
            for (int y = 0; y < target.getHeight(); y++) {
                for (int x = 0; x < target.getWidth(); x++) {
                    if (overlay.isSet(x, y)) {
                        target.setRGB(x, y, rgb);
                    }
                }
            }
        }
    }
}
