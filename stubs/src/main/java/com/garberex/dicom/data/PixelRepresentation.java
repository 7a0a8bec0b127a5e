package com.garberex.dicom.data;

/**
 * Stand-in for the garberex DICOM toolkit's pixel representation (that toolkit is served
 * nowhere): (0028,0103) 0 unsigned, 1 two's complement.
 */
public enum PixelRepresentation {
    UNSIGNED_INTEGER, TWOS_COMPLEMENT;

    public static PixelRepresentation get(int value) {
        return value == 1 ? TWOS_COMPLEMENT : UNSIGNED_INTEGER;
    }
}
