package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the garberex DICOM toolkit's data set (that toolkit is served nowhere): the data
 * elements of one data set or sequence item in tag order, with the file meta information it was
 * read with. Values are read and set by tag; read and write go through DicomReader and
 * DicomWriter.
 */
public class DicomObject {
    private final Map<Integer, DataElement> elements = new TreeMap<>(Integer::compareUnsigned);
    private DicomObject fileMetaInformation;
    DicomObject parent;

    public DicomObject() {
    }

    /** The file meta information (group 0002) this data set was read with, or null. */
    public DicomObject getFileMetaInformation() {
        return fileMetaInformation;
    }

    public void setFileMetaInformation(DicomObject fileMetaInformation) {
        this.fileMetaInformation = fileMetaInformation;
    }

    /** The data elements in tag order. */
    public Enumeration enumerateVRs(boolean withFileMetaInformation) {
        if (withFileMetaInformation && fileMetaInformation != null) {
            java.util.List<DataElement> all = new java.util.ArrayList<>(fileMetaInformation.elements.values());
            all.addAll(elements.values());
            return Collections.enumeration(all);
        }
        return Collections.enumeration(elements.values());
    }

    public DataElement getDataElement(int tag) {
        return elements.get(tag);
    }

    public void add(DataElement dataElement) {
        dataElement.owner = this;
        if (dataElement.items != null) {
            for (DicomObject item : dataElement.items) {
                item.parent = this;
            }
        }
        elements.put(dataElement.rawTag(), dataElement);
    }

    public DataElement remove(int tag) {
        return elements.remove(tag);
    }

    public int size() {
        return elements.size();
    }

    /**
     * The first value as an object (String, Integer, Long, Float, Double, byte[] or the first
     * item of a sequence); "" for an empty string element, null when the element is absent or
     * an empty non-string.
     */
    public Object get(int tag) {
        DataElement e = elements.get(tag);
        if (e == null) {
            return null;
        }
        try {
            int vr = e.getVR();
            if (vr == DDictBase.SQ) {
                return e.size() > 0 ? e.getSequenceItem(0) : null;
            }
            if (DDictBase.isBinary(vr)) {
                return e.isEncapsulated() ? e.getFragments() : e.value;
            }
            if (e.size() == 0) {
                return DDictBase.isString(vr) ? "" : null;
            }
            switch (vr) {
                case DDictBase.US: case DDictBase.SS: case DDictBase.SL: case DDictBase.US_SS:
                    return e.getInteger(0);
                case DDictBase.UL: case DDictBase.SV: case DDictBase.UV:
                    return e.getLong(0);
                case DDictBase.FL:
                    return e.getFloat(0);
                case DDictBase.FD:
                    return e.getDouble(0);
                default:
                    return e.getString(0);
            }
        } catch (DicomException ex) {
            return null;
        }
    }

    /** Value i as a string, or null when the element is absent or has no value i. */
    public String getString(int tag, int index) throws DicomException {
        DataElement e = elements.get(tag);
        return e == null || index >= e.size() ? null : e.getString(index);
    }

    public Integer getInteger(int tag, int index) throws DicomException {
        DataElement e = elements.get(tag);
        return e == null || index >= e.size() ? null : e.getInteger(index);
    }

    public byte[] getBytes(int tag, int index) throws DicomException {
        DataElement e = elements.get(tag);
        if (e == null) {
            return null;
        }
        return e.getBytes(index);
    }

    /** Number of values of an element, 0 when it is absent. */
    public int getSize(int tag) {
        DataElement e = elements.get(tag);
        return e == null ? 0 : e.size();
    }

    /** Sets an element with the dictionary's VR: null leaves it empty; strings, numbers, arrays, byte[] or an item. */
    public void set(int tag, Object value) throws DicomException {
        DataElement e = new DataElement(tag, vrOf(tag));
        add(e);
        if (value == null) {
            return;
        }
        if (value instanceof DicomObject) {
            if (e.items == null) {
                throw new DicomException("not a sequence: " + e);
            }
            e.items.add((DicomObject) value);
            ((DicomObject) value).parent = this;
        } else if (value instanceof byte[]) {
            e.value = (byte[]) value;
        } else if (value instanceof String[]) {
            e.value = encode(e, (String[]) value);
        } else if (value instanceof int[]) {
            int[] ints = (int[]) value;
            String[] s = new String[ints.length];
            for (int i = 0; i < ints.length; i++) {
                s[i] = Integer.toString(ints[i]);
            }
            e.value = encode(e, s);
        } else {
            e.value = encode(e, new String[]{value.toString()});
        }
    }

    /**
     * Sets an element with the given VR code (see DDictBase) and values; no values leave it empty.
     * The dcm4che3 stand-in sets its attributes through this.
     */
    public void setStrings(int tag, int vr, String[] values) throws DicomException {
        DataElement e = new DataElement(tag, vr);
        add(e);
        if (values != null && values.length > 0) {
            e.value = encode(e, values);
        }
    }

    /** Sets value i of an element, creating it (with the dictionary's VR) when absent. */
    public void setString(int tag, String value, int index) throws DicomException {
        DataElement e = elements.get(tag);
        if (e == null) {
            e = new DataElement(tag, vrOf(tag));
            add(e);
        }
        int n = e.size();
        String[] values = new String[Math.max(n, index + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = i == index ? value : i < n ? e.getString(i) : "";
        }
        e.value = encode(e, values);
    }

    public void setInteger(int tag, int value, int index) throws DicomException {
        setString(tag, Integer.toString(value), index);
    }

    /** Reads a data set without preamble and file meta information in the given transfer syntax into this object. */
    public void read(InputStream in, int transferSyntax, boolean readPixels) throws IOException, DicomException {
        new DicomReader().readInto(this, new MultiVRInputStream(in), UID.transferSyntax(transferSyntax), readPixels);
    }

    /**
     * Writes this data set in the given transfer syntax. With fileFormat the preamble and the file
     * meta information go first; with createMetaInformation a missing file meta information is
     * made from the SOP class and instance UIDs. undefinedLengths writes sequences and items with
     * undefined length.
     */
    public void write(OutputStream out, boolean fileFormat, int transferSyntax, boolean undefinedLengths,
                      boolean createMetaInformation) throws IOException, DicomException {
        new DicomWriter(undefinedLengths).write(this, out, fileFormat, UID.transferSyntax(transferSyntax), createMetaInformation);
    }

    static int vrOf(int tag) {
        return DDictBase.getTypeCode(tag >>> 16, tag & 0xFFFF);
    }

    Charset charset() {
        DicomObject o = this;
        while (o != null) {
            DataElement cs = o.elements.get(0x00080005);
            if (cs != null && cs.value.length > 0) {
                return toCharset(new String(cs.value, StandardCharsets.US_ASCII).trim().split("\\\\")[0].trim());
            }
            o = o.parent;
        }
        return StandardCharsets.ISO_8859_1;
    }

    static Charset toCharset(String term) {
        switch (term) {
            case "ISO_IR 192": return StandardCharsets.UTF_8;
            case "ISO_IR 101": case "ISO 2022 IR 101": return Charset.forName("ISO-8859-2");
            case "ISO_IR 109": case "ISO 2022 IR 109": return Charset.forName("ISO-8859-3");
            case "ISO_IR 110": case "ISO 2022 IR 110": return Charset.forName("ISO-8859-4");
            case "ISO_IR 144": case "ISO 2022 IR 144": return Charset.forName("ISO-8859-5");
            case "ISO_IR 127": case "ISO 2022 IR 127": return Charset.forName("ISO-8859-6");
            case "ISO_IR 126": case "ISO 2022 IR 126": return Charset.forName("ISO-8859-7");
            case "ISO_IR 138": case "ISO 2022 IR 138": return Charset.forName("ISO-8859-8");
            case "ISO_IR 148": case "ISO 2022 IR 148": return Charset.forName("ISO-8859-9");
            case "ISO_IR 166": case "ISO 2022 IR 166": return Charset.forName("TIS-620");
            case "GB18030": return Charset.forName("GB18030");
            case "GBK": return Charset.forName("GBK");
            case "ISO 2022 IR 149": return Charset.forName("EUC-KR");
            case "ISO 2022 IR 87": return Charset.forName("ISO-2022-JP");
            default: return StandardCharsets.ISO_8859_1;
        }
    }

    /** Encodes values for an element's VR: text joined with backslashes, numbers little endian. */
    byte[] encode(DataElement e, String[] values) throws DicomException {
        int vr = e.getVR();
        int w = e.width();
        if (w == 0) {
            Charset cs = tagIsCharset(e) ? StandardCharsets.US_ASCII : charset();
            return String.join("\\", values).getBytes(cs);
        }
        ByteBuffer b = ByteBuffer.allocate(w * values.length).order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (String v : values) {
                String s = v.trim();
                switch (vr) {
                    case DDictBase.US: case DDictBase.SS: case DDictBase.US_SS:
                        b.putShort((short) Integer.parseInt(s));
                        break;
                    case DDictBase.UL:
                        b.putInt((int) Long.parseLong(s));
                        break;
                    case DDictBase.SL:
                        b.putInt(Integer.parseInt(s));
                        break;
                    case DDictBase.AT:
                        int t = (int) Long.parseLong(s.replaceAll("[(),]", ""), 16);
                        b.putShort((short) (t >>> 16)).putShort((short) t);
                        break;
                    case DDictBase.FL:
                        b.putFloat(Float.parseFloat(s));
                        break;
                    case DDictBase.FD:
                        b.putDouble(Double.parseDouble(s));
                        break;
                    default:
                        b.putLong(Long.parseLong(s));
                }
            }
        } catch (NumberFormatException ex) {
            throw new DicomException("not a number for " + e + ": " + String.join("\\", values), ex);
        }
        return b.array();
    }

    private static boolean tagIsCharset(DataElement e) {
        return e.rawTag() == 0x00080005;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        new DumpUtils(true, false).dump(this, sb);
        return sb.toString();
    }
}
