package com.garberex.dicom;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's data element (that toolkit is served nowhere): one
 * attribute with its tag, VR code (see DDictBase) and value. Binary and numeric values are kept
 * little endian whatever the transfer syntax they were read from; string values keep their bytes
 * and are decoded with the specific character set of the data set that holds them. A sequence
 * holds its items, encapsulated pixel data its fragments.
 */
public class DataElement {
    private final int group;
    private final int element;
    private int vr;
    byte[] value = new byte[0];
    List<DicomObject> items;
    /** Encapsulated pixel data: the basic offset table first, then the fragments. */
    List<byte[]> fragments;
    DicomObject owner;

    public DataElement(int tag, int vr) {
        this.group = tag >>> 16;
        this.element = tag & 0xFFFF;
        this.vr = vr;
        if (vr == DDictBase.SQ) {
            items = new ArrayList<>();
        }
    }

    /** The tag, or -1 for a private (odd group) attribute. */
    public int getTag() {
        return (group & 1) != 0 ? -1 : rawTag();
    }

    int rawTag() {
        return (group << 16) | element;
    }

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    public int getVR() {
        return vr;
    }

    void setVR(int vr) {
        this.vr = vr;
    }

    public boolean isEncapsulated() {
        return fragments != null;
    }

    /** Length of the value in bytes (all fragments for encapsulated pixel data). */
    public int getValueLength() {
        if (fragments != null) {
            int n = 0;
            for (byte[] f : fragments) {
                n += f.length;
            }
            return n;
        }
        return value.length;
    }

    /** Number of values: items of a sequence, fragments (after the offset table), or values. */
    public int size() {
        if (items != null) {
            return items.size();
        }
        if (fragments != null) {
            return Math.max(0, fragments.size() - 1);
        }
        if (value.length == 0) {
            return 0;
        }
        int w = width();
        if (w > 0) {
            return value.length / w;
        }
        if (DDictBase.isBinary(vr) || vr == DDictBase.LT || vr == DDictBase.ST || vr == DDictBase.UT
                || vr == DDictBase.UR) {
            return 1;
        }
        return strings().length;
    }

    /** Bytes a single value takes, for fixed-width VRs; 0 for the others. */
    int width() {
        switch (vr) {
            case DDictBase.US: case DDictBase.SS: case DDictBase.US_SS:
                return 2;
            case DDictBase.UL: case DDictBase.SL: case DDictBase.FL: case DDictBase.AT:
                return 4;
            case DDictBase.FD: case DDictBase.SV: case DDictBase.UV:
                return 8;
            default:
                return 0;
        }
    }

    private ByteBuffer buffer() {
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void check(int i) throws DicomException {
        if (i < 0 || i >= size()) {
            throw new DicomException("no value " + i + " in " + this);
        }
    }

    Charset charset() {
        return owner != null ? owner.charset() : StandardCharsets.ISO_8859_1;
    }

    private String text() {
        int end = value.length;
        while (end > 0 && (value[end - 1] == 0 || value[end - 1] == ' ' && !isText())) {
            end--;
        }
        return new String(value, 0, end, charset());
    }

    private boolean isText() {
        return vr == DDictBase.LT || vr == DDictBase.ST || vr == DDictBase.UT;
    }

    private String[] strings() {
        if (isText() || DDictBase.isBinary(vr)) {
            return new String[]{text()};
        }
        return text().split("\\\\", -1);
    }

    /** The value at index i as text: decoded strings, decimal numbers, (gggg,eeee) for AT. */
    public String getString(int i) throws DicomException {
        check(i);
        int w = width();
        if (w == 0) {
            String s = strings()[i];
            return isText() ? s : stripTrailing(s);
        }
        switch (vr) {
            case DDictBase.FL:
                return Float.toString(buffer().getFloat(i * 4));
            case DDictBase.FD:
                return Double.toString(buffer().getDouble(i * 8));
            case DDictBase.UL:
                return Long.toString(buffer().getInt(i * 4) & 0xFFFFFFFFL);
            case DDictBase.SV:
                return Long.toString(buffer().getLong(i * 8));
            case DDictBase.UV:
                return Long.toUnsignedString(buffer().getLong(i * 8));
            case DDictBase.AT:
                return String.format("(%04X,%04X)", buffer().getShort(i * 4) & 0xFFFF, buffer().getShort(i * 4 + 2) & 0xFFFF);
            default:
                return Integer.toString(getInteger(i));
        }
    }

    private static String stripTrailing(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ') {
            end--;
        }
        return s.substring(0, end);
    }

    public Integer getInteger(int i) throws DicomException {
        if (vr == DDictBase.OW || vr == DDictBase.OB) {
            // words (OW) or bytes (OB) of a binary value
            int n = vr == DDictBase.OW ? value.length / 2 : value.length;
            if (i < 0 || i >= n) {
                throw new DicomException("no value " + i + " in " + this);
            }
            return vr == DDictBase.OW ? buffer().getShort(i * 2) & 0xFFFF : value[i] & 0xFF;
        }
        check(i);
        switch (vr) {
            case DDictBase.US: case DDictBase.US_SS:
                return buffer().getShort(i * 2) & 0xFFFF;
            case DDictBase.SS:
                return (int) buffer().getShort(i * 2);
            case DDictBase.UL: case DDictBase.SL: case DDictBase.AT:
                return buffer().getInt(i * 4);
            case DDictBase.FL:
                return (int) buffer().getFloat(i * 4);
            case DDictBase.FD:
                return (int) buffer().getDouble(i * 8);
            case DDictBase.SV: case DDictBase.UV:
                return (int) buffer().getLong(i * 8);
            default:
                String s = getString(i).trim();
                try {
                    return Integer.valueOf(s);
                } catch (NumberFormatException e) {
                    return (int) Double.parseDouble(s);
                }
        }
    }

    public Long getLong(int i) throws DicomException {
        if (vr == DDictBase.UL || vr == DDictBase.AT) {
            check(i);
            return buffer().getInt(i * 4) & 0xFFFFFFFFL;
        }
        if (vr == DDictBase.SV || vr == DDictBase.UV) {
            check(i);
            return buffer().getLong(i * 8);
        }
        return getInteger(i).longValue();
    }

    public Float getFloat(int i) throws DicomException {
        if (vr == DDictBase.FL) {
            check(i);
            return buffer().getFloat(i * 4);
        }
        if (vr == DDictBase.OF) {
            return buffer().getFloat(i * 4);
        }
        return getDouble(i).floatValue();
    }

    /** All values of a float VR (FL or OF) from index i on. */
    public float[] getFloats(int i) throws DicomException {
        float[] f = new float[value.length / 4 - i];
        ByteBuffer b = buffer();
        for (int k = 0; k < f.length; k++) {
            f[k] = b.getFloat((i + k) * 4);
        }
        return f;
    }

    public Double getDouble(int i) throws DicomException {
        if (vr == DDictBase.FD) {
            check(i);
            return buffer().getDouble(i * 8);
        }
        if (vr == DDictBase.FL) {
            check(i);
            return (double) buffer().getFloat(i * 4);
        }
        if (width() > 0) {
            return getInteger(i).doubleValue();
        }
        try {
            return Double.valueOf(getString(i).trim());
        } catch (NumberFormatException e) {
            throw new DicomException("not a number: " + getString(i), e);
        }
    }

    /** The bytes of value i: the whole binary value, fragment i, or one value's own bytes. */
    public byte[] getBytes(int i) throws DicomException {
        if (fragments != null) {
            check(i);
            return fragments.get(i + 1);
        }
        if (items != null) {
            throw new DicomException("a sequence has no bytes: " + this);
        }
        if (DDictBase.isBinary(vr) || isText()) {
            if (i != 0) {
                throw new DicomException("no value " + i + " in " + this);
            }
            return value;
        }
        check(i);
        int w = width();
        if (w > 0) {
            byte[] b = new byte[w];
            System.arraycopy(value, i * w, b, 0, w);
            return b;
        }
        return strings()[i].getBytes(charset());
    }

    public DicomObject getSequenceItem(int i) throws DicomException {
        if (items == null) {
            throw new DicomException("not a sequence: " + this);
        }
        check(i);
        return items.get(i);
    }

    /** The items of a sequence (live: an item added here belongs to the sequence), or null. */
    public List<DicomObject> getItems() {
        return items;
    }

    /** The offset table and fragments of encapsulated pixel data, or null. */
    public List<byte[]> getFragments() {
        return fragments;
    }

    @Override
    public String toString() {
        return String.format("(%04X,%04X) %s", group, element, DDictBase.getTypeName(vr));
    }
}
