package com.garberex.dicom.iioplugin.image;

/**
 * Stand-in for the garberex DICOM toolkit's grayscale index (that toolkit is served nowhere): how
 * the samples of a grayscale buffer map to stored values. Signed values are kept shifted up by
 * offset, so a sample s holds the stored value s - offset.
 */
public class GrayscaleIndex {
    private final int bitsStored;
    private final int bits;
    private final int offset;

    public GrayscaleIndex(int bitsStored, int bits, int offset) {
        this.bitsStored = bitsStored;
        this.bits = bits;
        this.offset = offset;
    }

    public int getBitsStored() {
        return bitsStored;
    }

    /** Bits of the buffer's samples, 8 or 16. */
    public int getBits() {
        return bits;
    }

    public int getOffset() {
        return offset;
    }

    public int toStoredValue(int sample) {
        return sample - offset;
    }
}
