package com.garberex.dicom.data;

/**
 * Stand-in for the garberex DICOM toolkit's photometric interpretations (that toolkit is served
 * nowhere).
 */
public enum PhotometricInterpretation {
    MONOCHROME1, MONOCHROME2, PALETTE_COLOR, RGB, YBR_FULL, YBR_FULL_422, YBR_ICT, YBR_PARTIAL_420,
    YBR_PARTIAL_422, YBR_RCT, ARGB, CMYK, HSV;

    /** The interpretation of a (0028,0004) value such as "PALETTE COLOR", or null. */
    public static PhotometricInterpretation get(String value) {
        if (value == null) {
            return null;
        }
        try {
            return valueOf(value.trim().replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isMonochrome() {
        return this == MONOCHROME1 || this == MONOCHROME2;
    }

    public boolean isYbr() {
        return name().startsWith("YBR");
    }
}
