package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's image object (that toolkit is served nowhere): the
 * image pixel attributes of a data set (built by DicomImageObjectBuilder) and the pixel data of
 * each frame, native or one compressed frame of encapsulated pixel data.
 */
public class DicomImageObject {
    final DicomObject dicom;
    int transferSyntax;
    int rows;
    int columns;
    int samplesPerPixel = 1;
    PhotometricInterpretation photometricInterpretation;
    int bitsAllocated;
    int bitsStored;
    PixelRepresentation pixelRepresentation = PixelRepresentation.UNSIGNED_INTEGER;
    int planarConfiguration;
    int numberOfFrames = 1;
    double rescaleSlope = 1;
    double rescaleIntercept;
    Double windowCenter;
    Double windowWidth;
    PaletteLUT redPaletteColorLUT;
    PaletteLUT greenPaletteColorLUT;
    PaletteLUT bluePaletteColorLUT;
    final List<Overlay> overlays = new ArrayList<>();

    DicomImageObject(DicomObject dicom) {
        this.dicom = dicom;
    }

    public DicomObject getDicomObject() {
        return dicom;
    }

    /** The transfer syntax constant (see com.garberex.dicom.UID). */
    public int getTransferSyntax() {
        return transferSyntax;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public PhotometricInterpretation getPhotometricInterpretation() {
        return photometricInterpretation;
    }

    public int getBitsAllocated() {
        return bitsAllocated;
    }

    public int getBitsStored() {
        return bitsStored;
    }

    public PixelRepresentation getPixelRepresentation() {
        return pixelRepresentation;
    }

    public int getPlanarConfiguration() {
        return planarConfiguration;
    }

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    public double getRescaleSlope() {
        return rescaleSlope;
    }

    public double getRescaleIntercept() {
        return rescaleIntercept;
    }

    public Double getWindowCenter() {
        return windowCenter;
    }

    public Double getWindowWidth() {
        return windowWidth;
    }

    public PaletteLUT getRedPaletteColorLUT() {
        return redPaletteColorLUT;
    }

    public PaletteLUT getGreenPaletteColorLUT() {
        return greenPaletteColorLUT;
    }

    public PaletteLUT getBluePaletteColorLUT() {
        return bluePaletteColorLUT;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * The pixel data of one frame: a slice of native pixel data, or the compressed bytes of one
     * frame of encapsulated pixel data.
     */
    public PixelData getPixels(boolean copyPixelData, boolean convertRGBtoColorByPixel, boolean convertSampleModelToRGB,
                               int frame) throws DicomException {
        DataElement e = dicom.getDataElement(0x7FE00010);
        if (e == null) {
            throw new DicomException("no pixel data");
        }
        if (frame < 0 || frame >= numberOfFrames) {
            throw new DicomException("no frame " + frame + " of " + numberOfFrames);
        }
        if (e.isEncapsulated()) {
            byte[] f = frameFragments(e.getFragments(), frame);
            return new PixelData(copyPixelData, convertRGBtoColorByPixel, convertSampleModelToRGB, f, 0, f.length);
        }
        byte[] all = e.getBytes(0);
        int frameSize = (int) (((long) rows * columns * samplesPerPixel * bitsAllocated + 7) / 8);
        int offset = frame * frameSize;
        if (offset + frameSize > all.length) {
            throw new DicomException("pixel data holds " + all.length + " bytes, frame " + frame + " needs "
                    + (offset + frameSize));
        }
        if (copyPixelData) {
            byte[] copy = new byte[frameSize];
            System.arraycopy(all, offset, copy, 0, frameSize);
            return new PixelData(true, convertRGBtoColorByPixel, convertSampleModelToRGB, copy, 0, frameSize);
        }
        return new PixelData(false, convertRGBtoColorByPixel, convertSampleModelToRGB, all, offset, frameSize);
    }

    /**
     * The compressed bytes of a frame: the offset table when it has one, one fragment per frame
     * when the counts match, else all fragments for a single frame.
     */
    private byte[] frameFragments(List<byte[]> fragments, int frame) throws DicomException {
        if (fragments.size() < 2) {
            throw new DicomException("encapsulated pixel data without fragments");
        }
        List<byte[]> data = fragments.subList(1, fragments.size());
        byte[] table = fragments.get(0);
        if (numberOfFrames > 1 && table.length >= numberOfFrames * 4) {
            ByteBuffer t = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
            long start = t.getInt(frame * 4) & 0xFFFFFFFFL;
            long end = frame + 1 < numberOfFrames ? t.getInt((frame + 1) * 4) & 0xFFFFFFFFL : Long.MAX_VALUE;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            long pos = 0;
            for (byte[] f : data) {
                if (pos >= start && pos < end) {
                    out.write(f, 0, f.length);
                }
                pos += 8 + f.length;
            }
            return out.toByteArray();
        }
        if (numberOfFrames > 1 && data.size() == numberOfFrames) {
            return data.get(frame);
        }
        if (numberOfFrames > 1 && frame > 0) {
            throw new DicomException("can't tell the fragments of frame " + frame);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : data) {
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    /** One palette color lookup table: its first mapped value, bits per entry and entries. */
    public static class PaletteLUT {
        private final int firstMapped;
        private final int bits;
        private final int[] entries;

        public PaletteLUT(int firstMapped, int bits, int[] entries) {
            this.firstMapped = firstMapped;
            this.bits = bits;
            this.entries = entries;
        }

        /** The 8 bit output for a stored value; values outside the table take its first or last entry. */
        public int lookup8(int value) {
            int i = Math.max(0, Math.min(entries.length - 1, value - firstMapped));
            int v = entries[i];
            return bits > 8 ? (v >> (bits - 8)) & 0xFF : v & 0xFF;
        }
    }

    /** One overlay plane (60xx group) with its bits, one per pixel of the plane. */
    public static class Overlay {
        final int group;
        final int rows;
        final int columns;
        final int originRow;
        final int originColumn;
        final int frames;
        final byte[] data;

        Overlay(int group, int rows, int columns, int originRow, int originColumn, int frames, byte[] data) {
            this.group = group;
            this.rows = rows;
            this.columns = columns;
            this.originRow = originRow;
            this.originColumn = originColumn;
            this.frames = frames;
            this.data = data;
        }

        /** Whether the plane has its bit set at image position (x, y) of a frame. */
        public boolean isSet(int frame, int x, int y) {
            int r = y - originRow + 1;
            int c = x - originColumn + 1;
            if (r < 0 || c < 0 || r >= rows || c >= columns) {
                return false;
            }
            long bit = (long) (frames > 1 ? Math.min(frame, frames - 1) : 0) * rows * columns + (long) r * columns + c;
            int index = (int) (bit >> 3);
            return index < data.length && (data[index] & (1 << (bit & 7))) != 0;
        }

        public int getGroup() {
            return group;
        }
    }
}
