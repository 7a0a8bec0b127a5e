package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

/**
 * Stand-in for the garberex DICOM toolkit's RLE decoder (that toolkit is served nowhere): decodes
 * DICOM RLE Lossless (PS3.5 Annex G), one PackBits segment per byte plane, most significant
 * byte first, to native little endian bytes; color comes out color-by-plane when the wrapped
 * reader expects planar configuration 1, else color-by-pixel.
 */
public class RlePixelDecoder extends PixelDecoder {

    public RlePixelDecoder(PixelReader pixelReader) {
        super(pixelReader);
    }

    @Override
    protected byte[] decode(byte[] rle, int width, int height) throws DicomImageException {
        if (rle.length < 64) {
            throw new DicomImageException("RLE frame shorter than its header");
        }
        int segments = le32(rle, 0);
        if (segments < 1 || segments > 15) {
            throw new DicomImageException("bad RLE segment count " + segments);
        }
        int pixels = width * height;
        int samples = segments >= 3 && segments % 3 == 0 ? 3 : 1;
        int bytesPerSample = segments / samples;
        boolean planar = (pixelReader instanceof RgbPixelReader && ((RgbPixelReader) pixelReader).planarConfiguration == 1)
                || (pixelReader instanceof YbrPixelReader && ((YbrPixelReader) pixelReader).planarConfiguration == 1);
        byte[] out = new byte[pixels * segments];
        byte[] plane = new byte[pixels];
        for (int s = 0; s < segments; s++) {
            int start = le32(rle, 4 + 4 * s);
            int end = s + 1 < segments ? le32(rle, 8 + 4 * s) : rle.length;
            unpack(rle, start, Math.min(end, rle.length), plane);
            int sample = s / bytesPerSample;
            int byteInSample = bytesPerSample - 1 - s % bytesPerSample;
            for (int i = 0; i < pixels; i++) {
                int pos = planar
                        ? (sample * pixels + i) * bytesPerSample + byteInSample
                        : (i * samples + sample) * bytesPerSample + byteInSample;
                out[pos] = plane[i];
            }
        }
        return out;
    }

    private static void unpack(byte[] in, int pos, int end, byte[] out) throws DicomImageException {
        int o = 0;
        while (pos < end && o < out.length) {
            int n = in[pos++];
            if (n >= 0) {
                int count = Math.min(n + 1, Math.min(out.length - o, end - pos));
                System.arraycopy(in, pos, out, o, count);
                pos += n + 1;
                o += count;
            } else if (n != -128) {
                if (pos >= end) {
                    break;
                }
                byte b = in[pos++];
                for (int k = 0; k < 1 - n && o < out.length; k++) {
                    out[o++] = b;
                }
            }
        }
        if (o < out.length) {
            throw new DicomImageException("RLE segment decodes to " + o + " of " + out.length + " bytes");
        }
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }
}
