package com.ellerel.meddream.dcm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes DICOM elements in Explicit VR Little Endian, the encoding of the DICOMDIR and of the
 * DICOM files this server makes itself.
 */
public class ExplicitVrLittleEndianWriter {

    public static final String EXPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2.1";

    /**
     * Implementation Class UID written in the file meta information of files made here.
     */
    public static final String IMPLEMENTATION_CLASS_UID = "1.3.6.1.4.1.44316.2";

    /**
     * VRs whose length takes four bytes after two reserved ones.
     */
    private static final List<String> LONG_LENGTH_VRS = Arrays.asList("OB", "OD", "OF", "OL", "OW", "SQ", "UC", "UN", "UR", "UT");

    public static final long UNDEFINED_LENGTH = 0xFFFFFFFFL;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Multiple values are joined with a backslash; UIDs are padded to even length with a zero byte,
     * other texts with a space.
     */
    public ExplicitVrLittleEndianWriter string(int tag, String vr, String... values) {
        byte[] value = String.join("\\", values).getBytes(StandardCharsets.ISO_8859_1);
        if (value.length % 2 != 0) {
            value = Arrays.copyOf(value, value.length + 1);
            value[value.length - 1] = (byte) ("UI".equals(vr) ? 0 : ' ');
        }
        return element(tag, vr, value);
    }

    public ExplicitVrLittleEndianWriter unsignedShort(int tag, int value) {
        return element(tag, "US", new byte[]{(byte) value, (byte) (value >> 8)});
    }

    public ExplicitVrLittleEndianWriter unsignedLong(int tag, long value) {
        return element(tag, "UL", uint32(value));
    }

    /**
     * Binary values are padded to even length with a zero byte.
     */
    public ExplicitVrLittleEndianWriter element(int tag, String vr, byte[] value) {
        byte[] even = value.length % 2 == 0 ? value : Arrays.copyOf(value, value.length + 1);
        header(tag, vr, even.length);
        out.write(even, 0, even.length);
        return this;
    }

    public ExplicitVrLittleEndianWriter header(int tag, String vr, long length) {
        tag(tag);
        out.write(vr.charAt(0));
        out.write(vr.charAt(1));
        if (LONG_LENGTH_VRS.contains(vr)) {
            out.write(0);
            out.write(0);
            out.write(uint32(length), 0, 4);
        } else {
            out.write((int) length & 0xFF);
            out.write((int) (length >> 8) & 0xFF);
        }
        return this;
    }

    /**
     * An item, item delimitation or sequence delimitation tag with its length; these carry no VR.
     */
    public ExplicitVrLittleEndianWriter item(int tag, long length) {
        tag(tag);
        out.write(uint32(length), 0, 4);
        return this;
    }

    public ExplicitVrLittleEndianWriter bytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public int size() {
        return out.size();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /**
     * The 128-byte preamble, the "DICM" prefix and the file meta information group with its
     * group length.
     */
    public static byte[] fileHeader(String sopClassUid, String sopInstanceUid, String transferSyntaxUid,
                                    String implementationVersionName) {
        ExplicitVrLittleEndianWriter group = new ExplicitVrLittleEndianWriter()
                .element(0x00020001, "OB", new byte[]{0, 1})
                .string(0x00020002, "UI", sopClassUid)
                .string(0x00020003, "UI", sopInstanceUid)
                .string(0x00020010, "UI", transferSyntaxUid)
                .string(0x00020012, "UI", IMPLEMENTATION_CLASS_UID)
                .string(0x00020013, "SH", implementationVersionName);
        return new ExplicitVrLittleEndianWriter()
                .bytes(new byte[128])
                .bytes("DICM".getBytes(StandardCharsets.US_ASCII))
                .unsignedLong(0x00020000, group.size())
                .bytes(group.toByteArray())
                .toByteArray();
    }

    private void tag(int tag) {
        out.write((tag >> 16) & 0xFF);
        out.write((tag >> 24) & 0xFF);
        out.write(tag & 0xFF);
        out.write((tag >> 8) & 0xFF);
    }

    private static byte[] uint32(long value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
