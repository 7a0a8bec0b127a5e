package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's YCbCr reader (that toolkit is served nowhere):
 * converts YBR_FULL, YBR_FULL_422 (two lumas and one chroma pair per two pixels) and the partial
 * range forms to RGB (PS3.3 C.7.6.3.1.2). YBR_RCT and YBR_ICT come out of a JPEG 2000 decoder
 * already as RGB and pass unchanged.
 */
public class YbrPixelReader implements PixelReader {
    final int planarConfiguration;
    private final PhotometricInterpretation photometricInterpretation;

    public YbrPixelReader(int planarConfiguration, PhotometricInterpretation photometricInterpretation) {
        this.planarConfiguration = planarConfiguration;
        this.photometricInterpretation = photometricInterpretation;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] data = pixelData.getPixelBytes();
        int n = width * height;
        PhotometricInterpretation p = photometricInterpretation;
        if (p == PhotometricInterpretation.YBR_RCT || p == PhotometricInterpretation.YBR_ICT) {
            Pixels.checkLength(data, n * 3);
            return Pixels.rgb(planarConfiguration == 1 ? Pixels.interleave(data, n)
                    : pixelData.isCopied() ? data : java.util.Arrays.copyOf(data, n * 3), width, height);
        }
        byte[] ybr;
        if ((p == PhotometricInterpretation.YBR_FULL_422 || p == PhotometricInterpretation.YBR_PARTIAL_422)
                && data.length < n * 3) {
            Pixels.checkLength(data, n * 2);
            ybr = new byte[n * 3];
            for (int i = 0; i + 1 < n; i += 2) {
                int s = i * 2;
                ybr[3 * i] = data[s];
                ybr[3 * i + 3] = data[s + 1];
                ybr[3 * i + 1] = ybr[3 * i + 4] = data[s + 2];
                ybr[3 * i + 2] = ybr[3 * i + 5] = data[s + 3];
            }
        } else {
            Pixels.checkLength(data, n * 3);
            ybr = planarConfiguration == 1 ? Pixels.interleave(data, n) : data;
        }
        boolean partial = p == PhotometricInterpretation.YBR_PARTIAL_420 || p == PhotometricInterpretation.YBR_PARTIAL_422;
        byte[] rgb = new byte[n * 3];
        for (int i = 0; i < n; i++) {
            double y = ybr[3 * i] & 0xFF;
            double cb = (ybr[3 * i + 1] & 0xFF) - 128;
            double cr = (ybr[3 * i + 2] & 0xFF) - 128;
            double r;
            double g;
            double b;
            if (partial) {
                y = 1.1644 * (y - 16);
                r = y + 1.5960 * cr;
                g = y - 0.3918 * cb - 0.8130 * cr;
                b = y + 2.0172 * cb;
            } else {
                r = y + 1.402 * cr;
                g = y - 0.344136 * cb - 0.714136 * cr;
                b = y + 1.772 * cb;
            }
            rgb[3 * i] = clamp(r);
            rgb[3 * i + 1] = clamp(g);
            rgb[3 * i + 2] = clamp(b);
        }
        return Pixels.rgb(rgb, width, height);
    }

    private static byte clamp(double v) {
        return (byte) Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    public void dispose() {
    }
}
