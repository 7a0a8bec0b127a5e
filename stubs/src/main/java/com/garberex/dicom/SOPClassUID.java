package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's SOP class entry (that toolkit is served nowhere).
 */
public class SOPClassUID extends UIDEntry {

    public SOPClassUID(int constant, String value, String name) {
        super(constant, value, name);
    }
}
