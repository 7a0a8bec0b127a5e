package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's transfer syntax entry (that toolkit is served
 * nowhere): a UID entry that knows its byte order, VR encoding and whether pixel data is
 * encapsulated.
 */
public class TransferSyntaxUID extends UIDEntry {

    public TransferSyntaxUID(int constant, String value, String name) {
        super(constant, value, name);
    }

    public boolean isBigEndian() {
        return getConstant() == UID.ExplicitVRBigEndian;
    }

    public boolean isExplicitVR() {
        return getConstant() != UID.ImplicitVRLittleEndian;
    }

    public boolean isDeflated() {
        return getConstant() == UID.DeflatedExplicitVRLittleEndian;
    }

    public boolean isEncapsulated() {
        int c = getConstant();
        return c != UID.ImplicitVRLittleEndian && c != UID.ExplicitVRLittleEndian
                && c != UID.ExplicitVRBigEndian && c != UID.DeflatedExplicitVRLittleEndian;
    }
}
