package com.garberex.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the garberex DICOM toolkit's UID registry (that toolkit is served nowhere): the
 * transfer syntaxes and SOP classes with the numeric constants that the callers compare
 * against (8193 implicit VR little endian ... 8225 JPEG 2000).
 */
public final class UID {

    public static final int ImplicitVRLittleEndian = 8193;
    public static final int ExplicitVRLittleEndian = 8194;
    public static final int ExplicitVRBigEndian = 8195;
    public static final int JPEGBaseline = 8196;
    public static final int JPEGLossless = 8197;
    public static final int RLELossless = 8198;
    public static final int JPEGExtended = 8199;
    public static final int JPEGLosslessNonHierarchical = 8205;
    public static final int JPEGLSLossless = 8216;
    public static final int JPEGLSLossyNearLossless = 8217;
    public static final int JPEG2000Lossless = 8224;
    public static final int JPEG2000 = 8225;
    public static final int DeflatedExplicitVRLittleEndian = 8227;
    public static final int MPEG2 = 8240;
    public static final int MPEG2HighLevel = 8241;
    public static final int MPEG4 = 8242;
    public static final int MPEG4BDCompatible = 8243;

    private static final Map<String, UIDEntry> BY_VALUE = new HashMap<>();
    private static final Map<Integer, UIDEntry> BY_CONSTANT = new HashMap<>();

    static {
        ts(ImplicitVRLittleEndian, "1.2.840.10008.1.2", "Implicit VR Little Endian");
        ts(ExplicitVRLittleEndian, "1.2.840.10008.1.2.1", "Explicit VR Little Endian");
        ts(ExplicitVRBigEndian, "1.2.840.10008.1.2.2", "Explicit VR Big Endian");
        ts(JPEGBaseline, "1.2.840.10008.1.2.4.50", "JPEG Baseline (Process 1)");
        ts(JPEGLossless, "1.2.840.10008.1.2.4.70", "JPEG Lossless, Non-Hierarchical, First-Order Prediction");
        ts(RLELossless, "1.2.840.10008.1.2.5", "RLE Lossless");
        ts(JPEGExtended, "1.2.840.10008.1.2.4.51", "JPEG Extended (Process 2 & 4)");
        ts(JPEGLosslessNonHierarchical, "1.2.840.10008.1.2.4.57", "JPEG Lossless, Non-Hierarchical (Process 14)");
        ts(JPEGLSLossless, "1.2.840.10008.1.2.4.80", "JPEG-LS Lossless");
        ts(JPEGLSLossyNearLossless, "1.2.840.10008.1.2.4.81", "JPEG-LS Lossy (Near-Lossless)");
        ts(JPEG2000Lossless, "1.2.840.10008.1.2.4.90", "JPEG 2000 (Lossless Only)");
        ts(JPEG2000, "1.2.840.10008.1.2.4.91", "JPEG 2000");
        ts(DeflatedExplicitVRLittleEndian, "1.2.840.10008.1.2.1.99", "Deflated Explicit VR Little Endian");
        ts(MPEG2, "1.2.840.10008.1.2.4.100", "MPEG2 Main Profile / Main Level");
        ts(MPEG2HighLevel, "1.2.840.10008.1.2.4.101", "MPEG2 Main Profile / High Level");
        ts(MPEG4, "1.2.840.10008.1.2.4.102", "MPEG-4 AVC/H.264 High Profile / Level 4.1");
        ts(MPEG4BDCompatible, "1.2.840.10008.1.2.4.103", "MPEG-4 AVC/H.264 BD-compatible High Profile / Level 4.1");
        for (Object[] s : SOPClass.ALL) {
            register(new SOPClassUID((Integer) s[0], (String) s[1], (String) s[2]));
        }
    }

    private UID() {
    }

    private static void ts(int constant, String value, String name) {
        register(new TransferSyntaxUID(constant, value, name));
    }

    private static void register(UIDEntry e) {
        BY_VALUE.put(e.getValue(), e);
        BY_CONSTANT.put(e.getConstant(), e);
    }

    /** Entry of a UID string; padding (NUL or space) is ignored. */
    public static UIDEntry getUIDEntry(String value) throws UnknownUIDException {
        UIDEntry e = value == null ? null : BY_VALUE.get(value.trim());
        if (e == null) {
            throw new UnknownUIDException("unknown UID: " + value);
        }
        return e;
    }

    public static UIDEntry getUIDEntry(int constant) throws IllegalValueException {
        UIDEntry e = BY_CONSTANT.get(constant);
        if (e == null) {
            throw new UnknownUIDException("unknown UID constant: " + constant);
        }
        return e;
    }

    /** The transfer syntax of a constant; an unknown one is an error. */
    static TransferSyntaxUID transferSyntax(int constant) throws DicomException {
        UIDEntry e = getUIDEntry(constant);
        if (!(e instanceof TransferSyntaxUID)) {
            throw new DicomException("not a transfer syntax: " + e.toLongString());
        }
        return (TransferSyntaxUID) e;
    }
}
